package com.jaltatia.cas.auth.methods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.auth.result.Result;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * Bearer tokens signed with the key of the configured authorization certificate log the subject
 * in as a user; expired tokens and tokens signed with another key are refused.
 */
public class BearerAuthenticatorMethodTest {

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String jwt(KeyPair keys, String subject, long expiresInMs) throws Exception {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder().subject(subject)
                .expirationTime(new Date(System.currentTimeMillis() + expiresInMs)).build());
        jwt.sign(new RSASSASigner(keys.getPrivate()));
        return jwt.serialize();
    }

    private static Request bearer(String token) {
        Request request = new Request(new Connector());
        org.apache.coyote.Request coyote = new org.apache.coyote.Request();
        if (token != null) {
            coyote.getMimeHeaders().addValue("Authorization").setString("Bearer " + token);
        }
        request.setCoyoteRequest(coyote);
        return request;
    }

    @Test
    public void tokensSignedByTheAuthorizationKeyAreAccepted() throws Exception {
        KeyPair keys = rsa();
        X500Name name = new X500Name("CN=authorization.h4.test");
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";

        BearerAuthenticatorMethod method = new BearerAuthenticatorMethod();
        // load the key stored in Cassandra first (as the method's own timer does), so that the
        // timer's next run finds it unchanged and keeps the test key set next
        method.init();
        method.initResourceHelper(pem);

        Result ok = method.authenticate(null, bearer(jwt(keys, "alice", 600000)));
        assertTrue(ok.isSuccessful());
        assertEquals("alice", ok.getPrincipal().getName());
        assertTrue(((GenericPrincipal) ok.getPrincipal()).hasRole("USERS"));

        assertTrue(method.authenticate(null, bearer(jwt(keys, "alice", -600000))).isFailure());
        assertTrue(method.authenticate(null, bearer(jwt(rsa(), "mallory", 600000))).isFailure());
        Result none = method.authenticate(null, bearer(null));
        assertFalse(none.isSuccessful() || none.isFailure());
    }
}
