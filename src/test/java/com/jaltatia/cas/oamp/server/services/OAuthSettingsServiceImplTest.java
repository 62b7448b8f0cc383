/*
 * Starts a small local identity provider that serves a discovery document and an RSA key set, then
 * drives the OAuth settings service over GWT-RPC against it. The test adds a client and checks the
 * stored issuer and key id. It then changes the key set so that a sync must fail, and checks that
 * a duplicate add is refused. Finally it deletes the client. Shared one-element arrays let the
 * provider servlet see values the test sets or changes after the servlet is created.
 */
package com.jaltatia.cas.oamp.server.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.oamp.common.dto.ClientConfigurationDto;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.UUID;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * Adding an OAuth client on the console (GWT-RPC): the identity provider's discovery document and
 * key set are fetched (from a small local provider), the client is stored in Cassandra, and
 * deleting it removes it again.
 */
public class OAuthSettingsServiceImplTest {

    /**
     * JWK fields are base64url without padding. The modulus and exponent are encoded from their
     * BigInteger byte form.
     */
    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    @Test
    public void addedClientIsDiscoveredStoredAndDeleted() throws Exception {
        // Points the JVM-wide trust store at the JDK's default cacerts file. A password is set
        // only when none is given, so a value passed on the command line wins.
        System.setProperty("javax.net.ssl.trustStore",
                Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString());
        if (System.getProperty("javax.net.ssl.trustStorePassword") == null) {
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
        // Held in a one-element array so the servlet reads the current key set on every request,
        // and the test can swap it later.
        String[] jwks = { "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"k1\",\"n\":\"" + b64(key.getModulus().toByteArray())
                + "\",\"e\":\"" + b64(key.getPublicExponent().toByteArray()) + "\"}]}" };

        File work = Files.createTempDirectory("h4-idp").toFile();
        Tomcat idp = new Tomcat();
        idp.setBaseDir(work.getPath());
        idp.setHostname("127.0.0.1");
        idp.setPort(0);
        idp.getConnector().setProperty("address", "127.0.0.1");
        Context context = idp.addContext("", work.getPath());
        // Filled in only once the provider has started and its port is known. The servlet builds
        // every URL in the discovery document from it.
        final String[] base = new String[1];
        Tomcat.addServlet(context, "idp", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.setContentType("application/json");
                // Any path that does not end in /jwks gets the discovery document, whose jwks_uri
                // points back at this servlet.
                if (req.getRequestURI().endsWith("/jwks")) {
                    resp.getWriter().print(jwks[0]);
                } else {
                    resp.getWriter().print("{\"issuer\":\"" + base[0] + "\",\"authorization_endpoint\":\"" + base[0]
                            + "/authorize\",\"token_endpoint\":\"" + base[0] + "/token\",\"jwks_uri\":\"" + base[0]
                            + "/jwks\"}");
                }
            }
        });
        context.addServletMappingDecoded("/*", "idp");
        idp.start();
        // A random id keeps runs apart in the shared store.
        String clientId = "h4-client-" + UUID.randomUUID();
        try (GwtRpcClient rpc = new GwtRpcClient(new OAuthSettingsServiceImpl(), "oAuthService",
                "com.jaltatia.cas.oamp.client.requests.OAuthSettingsService")) {
            base[0] = "http://127.0.0.1:" + idp.getConnector().getLocalPort();
            // Arguments go as strings in order: id, discovery URL, client secret, "false",
            // description and an empty last value.
            String added = rpc.call("addClientConfig", clientId, base[0] + "/.well-known/openid-configuration",
                    "s3cret", "false", "H4 test client", "");
            assertTrue(added, added.startsWith("//OK"));

            OAuthClientSettings stored = StoresHolder.getClientOAuthConfigDAO().findByClientId(clientId);
            assertNotNull(stored);
            // The issuer must come from the fetched discovery document. The stored key info must
            // carry the key id k1 from the key set.
            assertEquals(base[0], stored.getIssuer());
            assertTrue(stored.getKeyInfo(), stored.getKeyInfo().contains("k1"));

            // the provider's key set now has an entry without a key id: the sync is refused and the stored keys stay
            jwks[0] = jwks[0].replace("\"kid\":\"k1\",", "");
            ClientConfigurationDto sync = new ClientConfigurationDto();
            sync.setClientId(clientId);
            sync.setDiscoveryURL(base[0] + "/.well-known/openid-configuration");
            // Called directly rather than over GWT-RPC, so the exception type can be checked.
            assertThrows(CommonServerException.class, () -> new OAuthSettingsServiceImpl().syncClientConfig(sync));
            String keys = StoresHolder.getClientOAuthConfigDAO().findByClientId(clientId).getKeyInfo();
            assertTrue(keys, keys != null && keys.contains("k1"));

            String again = rpc.call("addClientConfig", clientId, base[0] + "/.well-known/openid-configuration",
                    "s3cret", "false", "H4 test client", "");
            // refused; without the GWT compiler's serialization policy the exception reaches the
            // client as a generic failure
            assertTrue("a second client with the same id is refused: " + again, !again.startsWith("//OK"));

            assertTrue(rpc.call("deleteClientConfig", clientId).startsWith("//OK"));
            assertNull(StoresHolder.getClientOAuthConfigDAO().findByClientId(clientId));
        } finally {
            // Runs whether or not an assertion failed, so neither the client row nor the provider
            // outlives the test.
            StoresHolder.getClientOAuthConfigDAO().delete(clientId);
            idp.stop();
            idp.destroy();
        }
    }
}
