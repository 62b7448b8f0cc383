/*
 * Builds self-signed client certificates with BouncyCastle, attaches them to a bare Catalina
 * Request, and inserts a random host into cas_common_data.trusted_hosts.
 * TrustedHostsAuthenticatorMethod is then called with no response object. The inserted row is
 * deleted in finally whatever the assertions do.
 */
package com.jaltatia.cas.auth.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * A client certificate whose host is in the trusted hosts table (Cassandra) authenticates the
 * caller as a server; other hosts are left to the next method.
 */
public class TrustedHostsAuthenticatorMethodTest {

    /**
     * Makes a fresh 2048-bit RSA pair and a certificate whose subject and issuer are both CN=host.
     * It is valid from a minute ago to an hour ahead, so small clock differences do not matter,
     * and it is stored as the request's CLIENT-CERT attribute.
     */
    private static Request withCertFor(String host) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + host);
        long now = System.currentTimeMillis();
        // Self-signed with SHA256withRSA using the private key of the same pair.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        Request request = new Request(new Connector());
        request.setAttribute("CLIENT-CERT", cert);
        return request;
    }

    @Test
    public void trustedHostCertificateAuthenticatesAsServer() throws Exception {
        // A random part makes the host unique per run, so neither it nor its untrusted variant can
        // meet leftover rows.
        String host = "h4-" + UUID.randomUUID() + ".trusted.test";
        SessionFactory sf = new SessionFactory();
        sf.getSession().execute("INSERT INTO cas_common_data.trusted_hosts (host) VALUES (?)", host);
        try {
            TrustedHostsAuthenticatorMethod method = new TrustedHostsAuthenticatorMethod();
            // The certificate carries the upper-case form of the stored lower-case host, so
            // success means the host match ignores case; the principal keeps the certificate's
            // case.
            Result ok = method.authenticate(null, withCertFor(host.toUpperCase()));
            assertTrue(ok.isSuccessful());
            assertEquals(host.toUpperCase(), ok.getPrincipal().getName());
            // The cast is needed to reach hasRole.
            assertTrue(((GenericPrincipal) ok.getPrincipal()).hasRole("SERVERTOSERVER"));
            Result other = method.authenticate(null, withCertFor("untrusted-" + host));
            // Neither success nor failure: an untrusted host is left to the next method rather
            // than rejected.
            assertFalse(other.isSuccessful() || other.isFailure());
        } finally {
            sf.getSession().execute("DELETE FROM cas_common_data.trusted_hosts WHERE host = ?", host);
        }
    }
}
