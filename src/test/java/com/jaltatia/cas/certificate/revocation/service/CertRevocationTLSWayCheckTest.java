/*
 * Builds a small PKI with the BouncyCastle FIPS provider: a self-signed CA and two end-entity
 * certificates for 127.0.0.1. Both name a CRL distribution point on a local HttpServer whose CRL
 * lists serial 3. Each certificate is served by its own TLS listener, and
 * HTTPServerCertRevocationTLSWayCheck is subclassed so that the server list, the server kind and
 * alarm logging come from the test. The second test points the check at a port with no listener
 * and checks that verify unblocks nothing. Stored rows are keyed by a random kind and deleted in
 * finally.
 */
package com.jaltatia.cas.certificate.revocation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.sun.net.httpserver.HttpServer;

/**
 * Revocation check of TLS servers: a test CA publishes a CRL over HTTP; of two servers, the one
 * whose certificate the CRL lists is found revoked, the other passes, and both results are
 * stored in the certificate revocation store in Cassandra.
 */
public class CertRevocationTLSWayCheckTest {

    /**
     * One provider object is passed directly to the signing and conversion builders, so it need
     * not be registered with Security.
     */
    private static final BouncyCastleFipsProvider BC = new BouncyCastleFipsProvider();
    /**
     * Single time base for all validity periods and CRL dates, so they agree with one another.
     */
    private final long now = System.currentTimeMillis();

    /**
     * Signs both certificates and the CRL with SHA256withRSA through the FIPS provider.
     */
    private static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").setProvider(BC).build(key);
    }

    /**
     * Issues a certificate valid from an hour ago to a day ahead. With a null issuer it is
     * self-signed (issuer name equals subject) and its critical basicConstraints marks it as a CA;
     * otherwise the issuer's subject becomes the issuer name and the certificate is not a CA. A
     * non-null crlUrl adds a non-critical CRL distribution point whose only name is that URL.
     */
    private X509Certificate certificate(String subject, KeyPair subjectKeys, X509Certificate issuer, PrivateKey issuerKey,
            long serial, String crlUrl) throws Exception {
        X500Name issuerName = new X500Name(issuer == null ? subject : issuer.getSubjectX500Principal().getName());
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, BigInteger.valueOf(serial),
                new Date(now - 3600_000L), new Date(now + 86_400_000L), new X500Name(subject), subjectKeys.getPublic());
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(issuer == null));
        if (crlUrl != null) {
            builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                    new DistributionPoint(new DistributionPointName(new GeneralNames(
                            new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl))), null, null) }));
        }
        return new JcaX509CertificateConverter().setProvider(BC).getCertificate(builder.build(signer(issuerKey)));
    }

    /**
     * Starts a TLS listener on a free loopback port that presents the given key and chain, and
     * returns the port. The in-memory PKCS12 store only feeds the key manager. A daemon thread
     * accepts one connection at a time and completes the handshake, ends once accept fails on a
     * closed socket, and ignores other errors so that one bad client does not stop it.
     */
    private static int tlsServer(PrivateKey key, Certificate[] chain) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", key, "pw".toCharArray(), chain);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "pw".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set; the server does not request client certificates, so the trust
        // managers and the random source are left to their defaults.
        context.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        socket.bind(new InetSocketAddress("127.0.0.1", 0));
        Thread t = new Thread(() -> {
            while (true) {
                // Each connection is closed right after its handshake, whether it succeeds or
                // fails.
                try (SSLSocket client = (SSLSocket) socket.accept()) {
                    client.startHandshake();
                } catch (Exception e) {
                    if (socket.isClosed()) {
                        return;
                    }
                }
            }
        });
        // As a daemon the thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    @Test
    public void revokedServerIsFoundAndRecordedAndTheOtherPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair goodKeys = generator.generateKeyPair();
        KeyPair badKeys = generator.generateKeyPair();
        X509Certificate ca = certificate("CN=Test Revocation CA", caKeys, null, caKeys.getPrivate(), 1, null);

        HttpServer crlServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server is bound first so the URL can carry its real port, since the certificates
        // need the URL before the CRL exists; the server starts only once the CRL context is in
        // place.
        String crlUrl = "http://127.0.0.1:" + crlServer.getAddress().getPort() + "/ca.crl";
        // Both certificates share subject and issuer and differ only in key and serial (2 and 3),
        // so only the CRL entry can tell them apart.
        X509Certificate good = certificate("CN=127.0.0.1", goodKeys, ca, caKeys.getPrivate(), 2, crlUrl);
        X509Certificate bad = certificate("CN=127.0.0.1", badKeys, ca, caKeys.getPrivate(), 3, crlUrl);
        // The CRL's issuer name equals the CA's subject and it is signed with the CA key, so it
        // links to the CA; thisUpdate is a minute in the past.
        X509v2CRLBuilder crl = new X509v2CRLBuilder(new X500Name(ca.getSubjectX500Principal().getName()), new Date(now - 60_000L));
        crl.setNextUpdate(new Date(now + 86_400_000L));
        // Lists serial 3, the bad certificate, with reason keyCompromise; serial 2 is absent.
        crl.addCRLEntry(BigInteger.valueOf(3), new Date(now - 60_000L), CRLReason.keyCompromise);
        // Encoded once; the handler below serves the same DER bytes on every request.
        byte[] crlBytes = crl.build(signer(caKeys.getPrivate())).getEncoded();
        crlServer.createContext("/ca.crl", e -> {
            // The content length is the byte count; closing the body stream ends the exchange.
            e.sendResponseHeaders(200, crlBytes.length);
            try (OutputStream os = e.getResponseBody()) {
                os.write(crlBytes);
            }
        });
        crlServer.start();

        // The trust store holds only the CA, so both chains validate and only revocation separates
        // them.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", ca);
        List<ServerConnectionDetails> servers = new ArrayList<>();
        // Each chain is leaf first, then CA.
        for (int port : new int[] { tlsServer(goodKeys.getPrivate(), new Certificate[] { good, ca }),
                tlsServer(badKeys.getPrivate(), new Certificate[] { bad, ca }) }) {
            ServerConnectionDetails details = new ServerConnectionDetails();
            details.setHost("127.0.0.1");
            details.setPort(port);
            servers.add(details);
        }
        // A random kind keeps this run's stored rows apart and lets finally delete exactly them.
        String kind = "TEST-" + UUID.randomUUID();
        List<CertificateRevocationLogType> events = new ArrayList<>();
        // The overrides supply the server list, tag stored rows with the test's kind, and collect
        // alarms in a list instead of logging them.
        HTTPServerCertRevocationTLSWayCheck check = new HTTPServerCertRevocationTLSWayCheck(null, null, trustStore) {
            @Override
            public List<ServerConnectionDetails> getServersConnectionDetails() {
                return servers;
            }

            @Override
            public String getServer() {
                return kind;
            }

            @Override
            protected void logAlarmEvent(CertificateRevocationLogType logType) {
                events.add(logType);
            }
        };
        CertificateRevocationConfigurationDto config = new CertificateRevocationConfigurationDto();
        config.setValidation("MANDATORY");
        config.setMethod("ONLY_END_ENTITY");
        try {
            // OK for serial 2, REVOKED for serial 3, the serial the CRL lists.
            assertEquals(ServerCertificateRevocationStatus.OK, check.check(servers.get(0), config));
            assertEquals(ServerCertificateRevocationStatus.REVOKED, check.check(servers.get(1), config));
            // verify goes through every server from getServersConnectionDetails, so the alarm and
            // the stored row are checked only after it.
            check.verify(config);
            assertTrue(events.contains(CertificateRevocationLogType.REVOKED_RAISE));
            // Rows are read back under the same kind that getServer returned; at least one must
            // include REVOKED among its statuses.
            assertTrue(CertRevocationStoreHolder.getCertificateRevocationStore().getByServer(kind).stream()
                    .anyMatch(r -> r.getCertStatus().contains(ServerCertificateRevocationStatus.REVOKED)));
        } finally {
            // Runs even when an assertion fails; the TLS listener threads are daemons and are not
            // stopped here.
            CertRevocationStoreHolder.getCertificateRevocationStore().deleteByServer(kind);
            crlServer.stop(0);
        }
    }

    @Test
    public void aServerThatCannotBeCheckedIsNotUnblocked() throws Exception {
        // Binding to port 0 and closing at once gives a port that has no listener afterwards, so
        // connecting to it fails.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        ServerConnectionDetails details = new ServerConnectionDetails();
        details.setHost("127.0.0.1");
        details.setPort(closedPort);
        // An empty trust store: no chain could validate even if a server answered.
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        String kind = "TEST-" + UUID.randomUUID();
        List<ServerConnectionDetails> unblocked = new ArrayList<>();
        HTTPServerCertRevocationTLSWayCheck check = new HTTPServerCertRevocationTLSWayCheck(null, null, trustStore) {
            {
                // The instance initializer replaces the block/unblock behaviour before any call:
                // blocking does nothing and unblocking records the servers it is given.
                blockUnBlockBehaviour = new BlockUnblockBehaviour() {
                    @Override
                    public void blockServer(List<ServerConnectionDetails> servers) {
                    }

                    @Override
                    public void unBlockServer(List<ServerConnectionDetails> servers) {
                        unblocked.addAll(servers);
                    }
                };
            }

            @Override
            public List<ServerConnectionDetails> getServersConnectionDetails() {
                return Arrays.asList(details);
            }

            @Override
            public String getServer() {
                return kind;
            }

            // Alarms are ignored in this test.
            @Override
            protected void logAlarmEvent(CertificateRevocationLogType logType) {
            }
        };
        CertificateRevocationConfigurationDto config = new CertificateRevocationConfigurationDto();
        config.setValidation("MANDATORY");
        config.setMethod("ONLY_END_ENTITY");
        try {
            check.verify(config);
            // A server that could not be checked must never reach unBlockServer; the list's text
            // is the failure message.
            assertTrue(unblocked.toString(), unblocked.isEmpty());
        } finally {
            CertRevocationStoreHolder.getCertificateRevocationStore().deleteByServer(kind);
        }
    }
}
