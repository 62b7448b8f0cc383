/*
 * STAND-IN for an OAuth / OpenID Connect identity provider, which cannot be had here. It
 * publishes what the CAS reads from a provider: the discovery document
 * (/.well-known/openid-configuration) and the provider's public keys (/jwks, one RSA key made at
 * start); and it answers the endpoints the ACS OAuth proxy forwards to: /authorize (any GET or
 * OPTIONS: 200, what the availability probe looks at) and /token (client authentication by HTTP
 * Basic against the clients given to addClient; grant_type authorization_code with a code from
 * issueCode, used once, for the redirect_uri it was issued for; grant_type refresh_token). Tokens
 * are random strings kept in memory. Start: java standin.idp.IdpStandIn [port]; binds 127.0.0.1 only.
 */
package standin.idp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IdpStandIn {

    public static final String KEY_ID = "standin-key-1";

    private final HttpServer server;
    private final RSAPublicKey publicKey;
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();        // code -> redirect_uri
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public IdpStandIn(int port) throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/.well-known/openid-configuration", e -> reply(e, discovery()));
        server.createContext("/jwks", e -> reply(e, jwks()));
        server.createContext("/authorize", e -> reply(e, 200, "{}"));
        server.createContext("/token", this::token);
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

    public String getAuthorizationUrl() {
        return getIssuer() + "/authorize";
    }

    public String getTokenUrl() {
        return getIssuer() + "/token";
    }

    /** Lets the client authenticate at the token endpoint with this secret. */
    public void addClient(String clientId, String clientSecret) {
        clientSecrets.put(clientId, clientSecret);
    }

    /** A one-time authorization code, as the provider gives after a login, for that redirect URI. */
    public String issueCode(String redirectUri) {
        String code = UUID.randomUUID().toString();
        codes.put(code, redirectUri);
        return code;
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

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"invalid_request\"}");
            return;
        }
        if (!isClientAuthenticated(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "{\"error\":\"unauthorized_client\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        if ("authorization_code".equals(grant)) {
            String redirect = codes.remove(String.valueOf(form.get("code")));
            if (redirect == null || !redirect.equals(form.get("redirect_uri"))) {
                reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            reply(exchange, 200, newTokens());
        } else if ("refresh_token".equals(grant) && refreshTokens.remove(String.valueOf(form.get("refresh_token")))) {
            reply(exchange, 200, newTokens());
        } else {
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
        }
    }

    private boolean isClientAuthenticated(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
        int colon = decoded.indexOf(':');
        return colon > 0 && decoded.substring(colon + 1).equals(clientSecrets.get(decoded.substring(0, colon)));
    }

    private String newTokens() {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.add(refresh);
        return "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\",\"expires_in\":300,"
                + "\"refresh_token\":\"" + refresh + "\"}";
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, json);
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        IdpStandIn idp = new IdpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 52234);
        System.out.println("Identity provider stand-in at " + idp.getIssuer());
    }
}
