/*
 * STAND-IN for the OAuth 2 identity provider (a Keycloak realm) to which the ACS OAuth proxy
 * forwards clients, which cannot be had here. It answers the realm's authorize endpoint (any
 * GET/OPTIONS: 200, what the ACS availability probe looks at) and its token endpoint: client
 * authentication by HTTP Basic, grant_type authorization_code (a code issued by issueCode, used
 * once, with the redirect_uri it was issued for) and refresh_token. Tokens are random strings kept
 * in memory. Binds 127.0.0.1 only. Start: java standin.oauthidp.OAuthIdpStandIn [port] [client] [secret]
 */
package standin.oauthidp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthIdpStandIn {

    public static final String REALM_PATH = "/auth/realms/SolutionRealm/protocol/openid-connect";

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final Map<String, String> codes = new ConcurrentHashMap<>();        // code -> redirect_uri
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh -> user

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public OAuthIdpStandIn(int port, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(REALM_PATH + "/auth", e -> reply(e, 200, "{}"));
        server.createContext(REALM_PATH + "/token", this::token);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + REALM_PATH;
    }

    public String getAuthorizationUrl() {
        return getBaseUrl() + "/auth";
    }

    public String getTokenUrl() {
        return getBaseUrl() + "/token";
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

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"error\":\"invalid_request\"}");
            return;
        }
        String expected = "Basic " + Base64.getEncoder()
                .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.ISO_8859_1));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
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
        } else if ("refresh_token".equals(grant) && refreshTokens.remove(String.valueOf(form.get("refresh_token"))) != null) {
            reply(exchange, 200, newTokens());
        } else {
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
        }
    }

    private String newTokens() {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, clientId);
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

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        OAuthIdpStandIn idp = new OAuthIdpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "aads", args.length > 2 ? args[2] : "secret");
        System.out.println("OAuth IdP stand-in at " + idp.getBaseUrl());
    }
}
