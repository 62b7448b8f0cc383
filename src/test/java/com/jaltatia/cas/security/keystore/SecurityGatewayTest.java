/*
 * Walks certificate enrolment through SecurityGateway's managers. Each test points the key and
 * trust stores at a fresh temporary install directory by overriding five system properties, and
 * restores those properties afterwards. CSRManager creates a signing request and keeps a pending
 * entry, and its answer is checked against the request's key. KeyStoreManager then holds the
 * signed chain, the REST InterfaceManager takes that key and certificate, and TrustStoreManager
 * imports the CA and writes ca-bundle.pem on sync. Asking for an interface manager for SYSTEM must
 * fail.
 */
package com.jaltatia.cas.security.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.security.keystore.dto.CSRDetails;
import com.jaltatia.cas.security.keystore.dto.KeyLength;
import com.jaltatia.cas.security.keystore.dto.SignatureAlgorithm;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * Certificate enrolment on a node: a signing request is created, the CA's answer moves the key
 * into the key store, the key is assigned to an interface, and the CA becomes trusted and lands in
 * the front end's CA bundle.
 */
public class SecurityGatewayTest {

    /**
     * The names here, the values in pointStoresAtTempDir and the saved slots are matched by index,
     * so their order must stay aligned.
     */
    private static final String[] SETTINGS = { "com.jaltatia.aem.install.dir", "javax.net.ssl.keyStore",
            "javax.net.ssl.keyStorePassword", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" };
    /**
     * A null slot means the property was unset, and restoreSettings clears it.
     */
    private final String[] saved = new String[SETTINGS.length];
    private File installDir;

    @Before
    public void pointStoresAtTempDir() throws Exception {
        installDir = Files.createTempDirectory("cas-certs").toFile();
        // Store files go under a cert folder, which is not created here.
        String[] values = { installDir.getPath(), new File(installDir, "cert/keystore.jks").getPath(), "ks-pass",
                new File(installDir, "cert/truststore.jks").getPath(), "ts-pass" };
        for (int i = 0; i < SETTINGS.length; i++) {
            saved[i] = System.getProperty(SETTINGS[i]);
            System.setProperty(SETTINGS[i], values[i]);
        }
    }

    @After
    public void restoreSettings() {
        for (int i = 0; i < SETTINGS.length; i++) {
            if (saved[i] == null) {
                System.clearProperty(SETTINGS[i]);
            } else {
                System.setProperty(SETTINGS[i], saved[i]);
            }
        }
    }

    @Test
    public void signingRequestAnswerAssignmentAndTrust() throws Exception {
        SecurityGateway gateway = SecurityGateway.getInstance();
        CSRManager csrs = (CSRManager) gateway.getManager(InterfaceType.CSR, Component.SYSTEM);
        StringWriter pem = new StringWriter();
        csrs.createCSR(new CSRDetails("node1", "node1.example.com", "IT", "Example", "Town", "State", "US",
                Collections.singletonList(new Pair<>(2, "node1.example.com")), KeyLength.KL_2048,
                SignatureAlgorithm.SHA256), pem);
        PKCS10CertificationRequest request;
        try (PEMParser parser = new PEMParser(new StringReader(pem.toString()))) {
            request = (PKCS10CertificationRequest) parser.readObject();
        }
        // The subject comes out in reverse of the CSRDetails order, country first and CN last. The
        // CN is taken from the host name argument, not from the alias.
        assertEquals("C=US,ST=State,L=Town,O=Example,OU=IT,CN=node1.example.com", request.getSubject().toString());
        // Until it is answered, the request shows as a pending entry under alias node1.
        assertEquals("node1", csrs.getCertificateList().get(0).getAlias());

        // the CA signs the request
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=Test CA");
        long now = System.currentTimeMillis();
        // The CA is valid from one minute back to 86400000 ms (one day) ahead.
        X509Certificate ca = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(caName,
                BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), caName, caKeys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));
        // The node certificate takes the request's subject and public key, so only it matches the
        // pending private key; its serial, 10, differs from the CA's serial, 1.
        X509Certificate signed = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(caName,
                BigInteger.TEN, new Date(now - 60000), new Date(now + 86400000L), request.getSubject(),
                new org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest(request).getPublicKey())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate())));

        try {
            // A chain without the request's key is refused, and the pending entry stays, since the
            // next call with node1 succeeds.
            csrs.processResponse("node1", new X509Certificate[] { ca });
            fail("a certificate for another key must be refused");
        } catch (CASCertificateException expected) {
            // the CA's own certificate does not carry the request's key
        }
        csrs.processResponse("node1", new X509Certificate[] { signed, ca });
        // A successful answer uses up the pending entry.
        assertTrue(csrs.getCertificateList().isEmpty());

        KeyStoreManager keys = (KeyStoreManager) gateway.getManager(InterfaceType.KEYSTORE, Component.SYSTEM);
        assertEquals(signed, keys.getCertificate("node1")[0]);
        // findDuplicates returns the alias that already holds this certificate.
        assertEquals("node1", keys.findDuplicates(signed));

        InterfaceManager rest = (InterfaceManager) gateway.getManager(InterfaceType.INTERFACE, Component.REST);
        // In a fresh install directory, the REST interface starts with no certificate.
        assertNull(rest.getCertificate());
        rest.setCertificate(keys.getCertificate("node1"), keys.getKey("node1"));
        assertEquals("CN=Test CA", rest.getCertificateItem().getIssuer());

        TrustStoreManager trust = (TrustStoreManager) gateway.getManager(InterfaceType.TRUSTSTORE, Component.SYSTEM);
        trust.importCertificate("test-ca", ca);
        // The bundle is read only after sync; the assertions expect PEM text and a transfer entry
        // keyed TRANSFER_PREFIX plus CA_BUNDLE.
        trust.sync();
        String bundle = new String(Files.readAllBytes(new File(installDir, "cert/ca-bundle.pem").toPath()),
                StandardCharsets.US_ASCII);
        assertTrue(bundle.startsWith("-----BEGIN CERTIFICATE-----"));
        assertNotNull(trust.getCertificateFiles().get(SecurityGateway.TRANSFER_PREFIX + "CA_BUNDLE"));

        try {
            gateway.getManager(InterfaceType.INTERFACE, Component.SYSTEM);
            fail("the system has no interface certificate");
        } catch (IllegalArgumentException expected) {
            // only REST, CLUSTER and OAM are interfaces
        }
    }
}
