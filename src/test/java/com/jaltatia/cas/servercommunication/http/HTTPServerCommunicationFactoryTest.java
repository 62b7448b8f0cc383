/*
 * Starts a local HttpsServer that requires client certificates, using the node.jks resource as
 * both key and trust material, then calls it through HTTPServerCommunicationFactory. The
 * /node/whoami handler echoes the token header, the remote-addr header and the peer principal, so
 * one string proves all three arrived; /node/denied answers 401. The keystore is copied to a temp
 * file because loadKeyStore takes a path. The JVM trust store properties point at that file during
 * the test and are restored afterwards.
 */
package com.jaltatia.cas.servercommunication.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jaltatia.cas.servercommunication.ServerCommunicationAuthenticationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * A node calls another node over mutually authenticated HTTPS: the client certificate comes from
 * the server-authentication keystore and the token travels in the headers.
 */
public class HTTPServerCommunicationFactoryTest {

    private static final String PASSWORD = "changeit";
    private static final String TOKEN = "token-123";

    private HttpsServer server;
    private File keyStoreFile;
    private String savedTrustStore;
    private String savedTrustStorePassword;

    @Before
    public void startServer() throws Exception {
        keyStoreFile = File.createTempFile("node", ".jks");
        try (InputStream in = getClass().getResourceAsStream("/servercommunication/node.jks")) {
            // getResourceAsStream returns null for a missing resource, which makes Files.copy
            // throw before the server starts.
            Files.copy(in, keyStoreFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyStore keyStore = HTTPServerCommunicationFactory.loadKeyStore(keyStoreFile.getPath(), PASSWORD);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store trusts its own certificate, so a client presenting that certificate
        // passes the handshake.
        tmf.init(keyStore);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        // Port 0 picks a free port, read later through getAddress(); a backlog of 0 uses the
        // system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters sslParams = getSSLContext().getDefaultSSLParameters();
                // Without this, the handshake would succeed with no client certificate, and
                // getPeerPrincipal in the handler would throw.
                sslParams.setNeedClientAuth(true);
                params.setSSLParameters(sslParams);
            }
        });
        server.createContext("/node/whoami", exchange -> {
            SSLSession session = ((HttpsExchange) exchange).getSSLSession();
            // The body is quoted so it parses as a JSON string, matching the Content-Type and the
            // String.class getter.
            reply(exchange, 200, "\"" + exchange.getRequestHeaders().getFirst("X-jaltatia-authenticationToken") + "|"
                    + exchange.getRequestHeaders().getFirst("remote-addr") + "|" + session.getPeerPrincipal().getName()
                    + "\"");
        });
        server.createContext("/node/denied", exchange -> reply(exchange, 401, "no"));
        server.start();

        savedTrustStore = System.getProperty("javax.net.ssl.trustStore");
        savedTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
        // These are JVM-wide, so the old values are saved above and put back in stopServer.
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The exact byte length is announced, so the whole array must be written before the stream
        // closes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
        restore("javax.net.ssl.trustStore", savedTrustStore);
        restore("javax.net.ssl.trustStorePassword", savedTrustStorePassword);
        keyStoreFile.delete();
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void getSendsClientCertificateAndTokenAndMapsAuthenticationFailure() throws Exception {
        KeyStore clientKeyStore = HTTPServerCommunicationFactory.loadKeyStore(keyStoreFile.getPath(), PASSWORD);
        ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(
                HTTPServerCommunicationFactory.makeClient((host, session) -> "127.0.0.1".equals(host), clientKeyStore,
                        PASSWORD, "127.0.0.1", TOKEN, false, false),
                "127.0.0.1", TOKEN);
        String base = "https://127.0.0.1:" + server.getAddress().getPort() + "/node/";

        String answer = factory.getGetter(base + "whoami", String.class).get();
        assertEquals("\"" + TOKEN + "|127.0.0.1|CN=127.0.0.1\"", answer);

        try {
            // The 401 status is turned into the authentication exception rather than a general
            // failure.
            factory.getGetter(base + "denied", String.class).get();
            fail("401 must raise ServerCommunicationAuthenticationException");
        } catch (ServerCommunicationAuthenticationException expected) {
            // the node refused the credentials
        }
    }
}
