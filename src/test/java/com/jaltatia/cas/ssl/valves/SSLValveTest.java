/*
 * Puts SSLValve in the pipeline of an embedded Tomcat /acs context and sends it client
 * certificates in the X-Client-Cert header of REST requests. header builds a fresh self-signed
 * certificate with a chosen extended key usage and expiry and encodes it the way the header
 * carries it. get adds that header and the REST origin. The servlet behind the valve echoes the
 * CLIENT-CERT subject and the request type it was given. A client-authentication certificate that
 * is still valid must get through, while a server-authentication one or an expired one must be
 * stopped with 400.
 */
package com.jaltatia.cas.ssl.valves;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * The front-end proxy's X-Client-Cert header checked by SSLValve in embedded Tomcat: a client
 * certificate fit for REST requests reaches the application as CLIENT-CERT; one without the
 * client-authentication usage, or expired, is refused with 400.
 */
public class SSLValveTest {

    /**
     * Builds a self-signed certificate (issuer equals subject) valid from one day ago until now
     * plus notAfterOffsetMs. A negative offset gives an already expired certificate; e.g. -3600000
     * ends its validity an hour ago.
     */
    private static String header(KeyPurposeId purpose, long notAfterOffsetMs) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=client.h4.test");
        long now = System.currentTimeMillis();
        // The current time in milliseconds is used as the serial number; 86400000 ms is one day.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + notAfterOffsetMs), name, keys.getPublic());
        builder.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.digitalSignature));
        builder.addExtension(Extension.extendedKeyUsage, false,
                new org.bouncycastle.asn1.x509.ExtendedKeyUsage(purpose));
        X509Certificate cert = new JcaX509CertificateConverter()
                .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // PEM text: MIME Base64 of the DER bytes between the BEGIN and END lines.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        // URL-encoded so the newlines and "+", "/" and "=" characters of the PEM survive as a
        // header value.
        return URLEncoder.encode(pem, "UTF-8");
    }

    /**
     * REQUEST-ORIGIN REST is sent with every certificate, so each case is checked on the REST
     * path.
     */
    private static HttpURLConnection get(int port, String cert) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/acs/who").openConnection();
        c.setRequestProperty("X-Client-Cert", cert);
        c.setRequestProperty("REQUEST-ORIGIN", "REST");
        return c;
    }

    @Test
    public void restClientCertificateIsCheckedAndPassedOn() throws Exception {
        File work = Files.createTempDirectory("h4-ssl").toFile();
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(work.getPath());
        tomcat.setHostname("127.0.0.1");
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        Context context = tomcat.addContext("/acs", work.getPath());
        context.getPipeline().addValve(new SSLValve());
        Tomcat.addServlet(context, "who", new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                X509Certificate cert = (X509Certificate) req.getAttribute("CLIENT-CERT");
                // Prints subject DN and request type separated by "|", which the first case
                // compares with "CN=client.h4.test|REST".
                resp.getWriter().print(cert.getSubjectX500Principal().getName() + "|" + req.getAttribute("REQUEST-TYPE-ATTR"));
            }
        });
        context.addServletMappingDecoded("/who", "who");
        tomcat.start();
        try {
            int port = tomcat.getConnector().getLocalPort();
            HttpURLConnection ok = get(port, header(KeyPurposeId.id_kp_clientAuth, 86400000L));
            assertEquals(200, ok.getResponseCode());
            try (InputStream in = ok.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                assertEquals("CN=client.h4.test|REST", s.next());
            }
            // Same validity but server-authentication usage only: refused with 400.
            assertEquals(400, get(port, header(KeyPurposeId.id_kp_serverAuth, 86400000L)).getResponseCode());
            // Client-authentication usage, but expired an hour ago: refused with 400.
            assertEquals(400, get(port, header(KeyPurposeId.id_kp_clientAuth, -3600000L)).getResponseCode());
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
