package com.jaltatia.cas.auth.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.junit.Test;

/**
 * OAuth access tokens of a configured identity provider (client settings in Cassandra): a token
 * with the application scope, the provider's signature and an admin role logs the user in as
 * ADMIN; an expired one is refused.
 */
public class JWTAuthenticatorMethodTest {
    static {
        if (System.getProperty("com.jaltatia.cas.application.type") == null) {
            System.setProperty("com.jaltatia.cas.application.type", "aads");
        }
    }

    private static Request bearer(String token) {
        Request request = new Request(new Connector());
        org.apache.coyote.Request coyote = new org.apache.coyote.Request();
        coyote.getMimeHeaders().addValue("Authorization").setString("Bearer " + token);
        request.setCoyoteRequest(coyote);
        return request;
    }

    private static String token(KeyPair keys, String issuer, String client, long expiresInMs) throws Exception {
        JWTClaimsSet claims = new JWTClaimsSet.Builder().issuer(issuer)
                .expirationTime(new Date(System.currentTimeMillis() + expiresInMs))
                .claim("scope", "openid " + System.getProperty("com.jaltatia.cas.application.type"))
                .claim("email", "alice@acs.test")
                .claim("resource_access", Collections.singletonMap(client,
                        Collections.singletonMap("roles", Collections.singletonList("admin"))))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID("k1").build(), claims);
        jwt.sign(new RSASSASigner(keys.getPrivate()));
        return jwt.serialize();
    }

    @Test
    public void tokenOfAConfiguredProviderLogsInWithItsRoles() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String id = UUID.randomUUID().toString();
        String issuer = "https://idp-" + id + ".test/realms/acs";
        String client = "h4-client-" + id;
        String keyInfo = "{\"k1\":\"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"}";
        StoresHolder.getClientOAuthConfigDAO().save(new OAuthClientSettings(client, issuer + "/.well-known", issuer,
                issuer + "/auth", issuer + "/token", keyInfo, "email", "secret", "false", null, issuer + "/certs",
                client, null));
        try {
            JWTAuthenticatorMethod method = new JWTAuthenticatorMethod();
            Result ok = method.authenticate(null, bearer(token(keys, issuer, client, 600000)));
            assertTrue(ok.isSuccessful());
            assertEquals("alice@acs.test", ok.getPrincipal().getName());
            assertTrue(((GenericPrincipal) ok.getPrincipal()).hasRole("ADMIN"));

            assertTrue(method.authenticate(null, bearer(token(keys, issuer, client, -600000))).isFailure());
        } finally {
            StoresHolder.getClientOAuthConfigDAO().delete(client);
        }
    }
}
