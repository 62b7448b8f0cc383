/*
 * STAND-IN for the WebLM licence server, which cannot be had here. It speaks the client's
 * protocol (URL parameters, obfuscated by WebLMClientUtil, with the "xni" nonce answered as
 * nonce + 1) and REFUSES EVERY REQUEST: each reply is an error with code NO_LICENSES_FOUND.
 * It grants no licence and knows no key. Start: java standin.weblm.WebLMStandIn [port]; the
 * licence server URL setting then points at http://127.0.0.1:<port>/WebLM/LicenseServer. With
 * java standin.weblm.WebLMStandIn <port> <key store> <password> it serves HTTPS with the key store's
 * key (the URL the console stores: https://127.0.0.1:<port>/WebLM/LicenseServer).
 */
package standin.weblm;

import com.jaltatia.weblm.HttpConnection;
import com.jaltatia.weblm.LicenseException;
import com.jaltatia.weblm.ReplyMsg;
import com.jaltatia.weblm.WebLMClientUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebLMStandIn {

    public static final String PATH = "/WebLM/LicenseServer";

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public WebLMStandIn(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** Starts on 127.0.0.1:port over HTTPS with the key of the key store. */
    public WebLMStandIn(int port, KeyStore keyStore, char[] password) throws IOException, GeneralSecurityException {
        this(httpsServer(port, keyStore, password));
    }

    private static HttpsServer httpsServer(int port, KeyStore keyStore, char[] password)
            throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    private WebLMStandIn(HttpServer server) {
        this.server = server;
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + getPort() + PATH;
    }

    /** Requests answered so far. */
    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            Properties reply = new Properties();
            reply.setProperty(ReplyMsg.TYPE, ReplyMsg.ERROR_TYPE);
            reply.setProperty(ReplyMsg.ERROR_CODE, Integer.toString(LicenseException.NO_LICENSES_FOUND));
            try {
                ReplyMsg request = HttpConnection.decodeFromString(WebLMClientUtil.getInstance().processResponse(body));
                int xni = request.getIntParameter("xni");
                if (xni >= 0) {
                    reply.setProperty("xni", Integer.toString(xni + 1));
                }
            } catch (LicenseException e) {
                reply.setProperty(ReplyMsg.ERROR_CODE, Integer.toString(LicenseException.INVALID_REQUEST_TO_SERVER));
            }
            requests.incrementAndGet();
            byte[] out = (WebLMClientUtil.getInstance().processRequest(HttpConnection.encodeToString(reply)) + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (LicenseException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 52233;
        WebLMStandIn standIn = args.length > 2
                ? new WebLMStandIn(port, KeyStore.getInstance(new File(args[1]), args[2].toCharArray()), args[2].toCharArray())
                : new WebLMStandIn(port);
        System.out.println("WebLM stand-in (refuses every request) on " + standIn.getUrl());
    }
}
