/*
 * STAND-IN for the WebLM licence server, which cannot be had here. It speaks the client's
 * protocol (URL parameters, obfuscated by WebLMClientUtil, with the "xni" nonce answered as
 * nonce + 1) and REFUSES EVERY REQUEST: each reply is an error with code NO_LICENSES_FOUND.
 * It grants no licence and knows no key. Start: java standin.weblm.WebLMStandIn [port]; the
 * licence server URL setting then points at http://127.0.0.1:<port>/WebLM/LicenseServer.
 */
package standin.weblm;

import com.jaltatia.weblm.HttpConnection;
import com.jaltatia.weblm.LicenseException;
import com.jaltatia.weblm.ReplyMsg;
import com.jaltatia.weblm.WebLMClientUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class WebLMStandIn {

    public static final String PATH = "/WebLM/LicenseServer";

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public WebLMStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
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

    public static void main(String[] args) throws IOException {
        WebLMStandIn standIn = new WebLMStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 52233);
        System.out.println("WebLM stand-in (refuses every request) on " + standIn.getUrl());
    }
}
