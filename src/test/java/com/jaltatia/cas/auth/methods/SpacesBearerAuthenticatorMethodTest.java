/*
 * Loads the node key store from the classpath and starts two SpacesCloudStandIn HTTPS servers on
 * free ports with it. An HTTP client that trusts the same store is handed to
 * SpacesBearerAuthenticatorMethod together with a configuration whose address is read from a
 * one-element array. One token issued by the first server is validated twice: first while the
 * address points at the other server, then after switching it. Only the key source differs between
 * the two calls.
 */
package com.jaltatia.cas.auth.methods;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jaltatia.cas.datastore.ConfigurationCacheService;
import com.nimbusds.jwt.SignedJWT;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.junit.Test;

import standin.spaces.SpacesCloudStandIn;

/**
 * A Spaces token is checked against the key that the Spaces address serves for its key id: while
 * the address answers no key the token is refused, and once it serves the key the same token is
 * accepted.
 */
public class SpacesBearerAuthenticatorMethodTest {

    @Test
    public void tokenIsAcceptedOnceTheKeyIsServed() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = getClass().getResourceAsStream("/servercommunication/node.jks")) {
            keys.load(in, password);
        }
        SpacesCloudStandIn spaces = new SpacesCloudStandIn(0, keys, password);
        // A second server on the same key store answers at a different address, so the first
        // validation reaches a live server that does not serve the token's key.
        SpacesCloudStandIn other = new SpacesCloudStandIn(0, keys, password);
        try (CloseableHttpClient client = HttpClients.custom()
                .setSSLContext(SSLContexts.custom().loadTrustMaterial(keys, null).build()).build()) {
            // This is a JVM-wide property and it is not cleared afterwards, so it stays set for
            // later tests in the same JVM.
            System.setProperty("com.jaltatia.cas.spaces.emaildomains", "127.0.0.1:" + spaces.getPort());
            // An array element can be changed after the anonymous configuration captures it, so
            // each call reads the current address; a plain local would have to stay effectively
            // final.
            String[] address = { "127.0.0.1:" + other.getPort() };
            SpacesBearerAuthenticatorMethod method = new SpacesBearerAuthenticatorMethod(new ConfigurationCacheService(null) {
                @Override
                public String getSSOSpacesAddress() {
                    return address[0];
                }

                @Override
                public List<String> getSSOSpacesAllowedAudience() {
                    return Arrays.asList("acs");
                }

                @Override
                public List<String> getSSOAllowedDomains() {
                    return Arrays.asList("acs.test");
                }
            }, client);
            // Subject domain and audience match the allowed domain and audience returned above, so
            // only the key lookup decides the two results.
            SignedJWT token = SignedJWT.parse(spaces.issueToken("alice@acs.test", "acs", 600000));

            // Null means the token was refused.
            assertNull(method.validateToken(token));
            address[0] = "127.0.0.1:" + spaces.getPort();
            assertNotNull(method.validateToken(token));
        } finally {
            spaces.stop();
            other.stop();
        }
    }
}
