/*
 * STAND-IN for an OAuth / OpenID Connect identity provider, which cannot be had here. It only
 * publishes what the CAS reads from a provider: the discovery document
 * (/.well-known/openid-configuration) and the provider's public keys (/jwks, one RSA key made at
 * start). It issues no tokens. Start: java standin.idp.IdpStandIn [port]; binds 127.0.0.1 only.
 */
package standin.idp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

public class IdpStandIn {

    public static final String KEY_ID = "standin-key-1";

    private final HttpServer server;
    private final RSAPublicKey publicKey;

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public IdpStandIn(int port) throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/.well-known/openid-configuration", e -> reply(e, discovery()));
        server.createContext("/jwks", e -> reply(e, jwks()));
        server.start();
    }

    public String getIssuer() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getDiscoveryUrl() {
        return getIssuer() + "/.well-known/openid-configuration";
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public void stop() {
        server.stop(0);
    }

    private String discovery() {
        String issuer = getIssuer();
        return "{\"issuer\":\"" + issuer + "\",\"authorization_endpoint\":\"" + issuer + "/authorize\","
                + "\"token_endpoint\":\"" + issuer + "/token\",\"jwks_uri\":\"" + issuer + "/jwks\"}";
    }

    private String jwks() {
        return "{\"keys\":[{\"kty\":\"RSA\",\"kid\":\"" + KEY_ID + "\",\"use\":\"sig\",\"alg\":\"RS256\",\"n\":\""
                + base64Url(publicKey.getModulus()) + "\",\"e\":\"" + base64Url(publicKey.getPublicExponent()) + "\"}]}";
    }

    private static String base64Url(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        IdpStandIn idp = new IdpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 52234);
        System.out.println("Identity provider stand-in (keys and discovery only) at " + idp.getIssuer());
    }
}
