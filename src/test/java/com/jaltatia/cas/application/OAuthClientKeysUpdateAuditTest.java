/*
 * Saves an OAuth client whose discovery URL and issuer point at an IdpStandIn on a free port, runs
 * the keys update audit, and checks the key info stored with that client. The client id is random,
 * so repeated runs never share a row. The finally block deletes the row and stops the server even
 * when an assertion fails.
 */
package com.jaltatia.cas.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;

import standin.idp.IdpStandIn;

/**
 * The OAuth client keys audit: the JWKS of a client's identity provider (stand-in) is fetched
 * and its keys stored with the client in Cassandra.
 */
public class OAuthClientKeysUpdateAuditTest {

    @Test
    public void providerKeysAreStoredWithTheClient() throws Exception {
        IdpStandIn idp = new IdpStandIn(0);
        ClientOAuthConfigDAO dao = StoresHolder.getClientOAuthConfigDAO();
        String clientId = "client-" + UUID.randomUUID();
        try {
            dao.save(new OAuthClientSettings(clientId, idp.getDiscoveryUrl(), idp.getIssuer(), null, null, null,
                    "mail", "secret", "disabled", null, null, "Test client", null));
            SingletonHolder holder = new SingletonHolder();
            // The holder is flagged true before the audit is built around it, and the test expects
            // the keys to be written under that flag.
            holder.setSingletonHolder(true);
            new OAuthClientKeysUpdateAudit(holder, null).run();

            OAuthClientSettings stored = dao.findByClientId(clientId);
            // Key info is read as a JSON object keyed by key id whose values are Base64 text; the
            // MIME decoder below ignores line breaks inside that text.
            JSONObject keys = new JSONObject(stored.getKeyInfo());
            assertTrue(keys.has(IdpStandIn.KEY_ID));
            byte[] encoded = Base64.getMimeDecoder().decode(keys.getString(IdpStandIn.KEY_ID));
            // Rebuilding an RSA key from the X.509 SubjectPublicKeyInfo bytes and comparing it
            // with the server's key shows that the stored value is that key, not merely some text
            // under the right id.
            assertEquals(idp.getPublicKey(), KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded)));
            // The settings as stored must also be returned when the client is looked up by the
            // provider's issuer.
            assertEquals(stored, dao.findByIssuer(idp.getIssuer()));
        } finally {
            dao.delete(clientId);
            idp.stop();
        }
    }
}
