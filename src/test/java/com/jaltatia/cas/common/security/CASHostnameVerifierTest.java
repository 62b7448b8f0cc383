/*
 * Runs CASHostnameVerifier against a fake TLS session whose peer chain is the one certificate
 * stored under the alias "node" in a test key store. When the supplier passed to the verifier
 * returns true, a name is accepted only if that certificate holds it. When the supplier returns
 * false, any name is accepted.
 */
package com.jaltatia.cas.common.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSession;

import org.junit.Test;

/**
 * With host name verification on, a peer is accepted for the names its certificate holds and for
 * no other; with it off, for any name.
 */
public class CASHostnameVerifierTest {

    @Test
    public void enabledVerificationChecksTheNameAgainstTheCertificate() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        // The key store comes from the test class path. The try block closes the stream once load
        // has read it.
        try (InputStream in = getClass().getResourceAsStream("/servercommunication/node.jks")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        Certificate[] chain = { keyStore.getCertificate("node") };
        // A dynamic proxy stands in as the SSLSession. getPeerCertificates returns the
        // one-certificate chain, and every other method answers null, so the verifier gets nothing
        // else usable from this session.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { SSLSession.class }, (p, m, a) -> "getPeerCertificates".equals(m.getName()) ? chain : null);
        assertTrue(new CASHostnameVerifier(() -> true).verify("127.0.0.1", session));
        // The same session with the check on must refuse a name the certificate does not hold.
        assertFalse(new CASHostnameVerifier(() -> true).verify("other.example.test", session));
        assertTrue(new CASHostnameVerifier(() -> false).verify("other.example.test", session));
    }
}
