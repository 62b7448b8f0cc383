/*
 * STAND-IN for an OAuth / OpenID Connect identity provider, which cannot be had here. It
 * publishes what the CAS reads from a provider: the discovery document
 * (/.well-known/openid-configuration) and the provider's public keys (/jwks, one RSA key made at
 * start); and it answers the endpoints the ACS OAuth proxy forwards to: /authorize (any GET or
 * OPTIONS: 200, what the availability probe looks at) and /token (client authentication by HTTP
 * Basic against the clients given to addClient; grant_type authorization_code with a code from
 * issueCode, used once, for the redirect_uri it was issued for; grant_type password for a user given
 * to addUser; grant_type refresh_token). Access tokens are JWTs signed with the published key (kid,
 * iss, exp in 300 s, the requested scope, and for a user his email and his roles under
 * resource_access.<client id>.roles); refresh tokens are random strings kept in memory.
 * Start: java standin.idp.IdpStandIn [port [client:secret [user:password:email:role,role ...]]];
 * binds 127.0.0.1 only.
 */
package standin.idp;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs a local HTTP server serving OpenID Connect discovery, a one-key JWKS and a token endpoint,
 * with clients, users, one-time codes and refresh tokens held in concurrent in-memory maps that
 * the add and issue methods fill before requests use them.
 */
public class IdpStandIn {

    public static final String KEY_ID = "standin-key-1";

    private final HttpServer server;
    private final RSAPublicKey publicKey;
    private final KeyPair keys;
    private final Map<String, String[]> users = new ConcurrentHashMap<>();      // user -> password, email, roles
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();        // code -> redirect_uri
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh token -> user ("" for none)

    /** Starts on 127.0.0.1:port (0 picks a free port). */
    public IdpStandIn(int port) throws IOException, NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        publicKey = (RSAPublicKey) keys.getPublic();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/.well-known/openid-configuration", e -> reply(e, discovery()));
        server.createContext("/jwks", e -> reply(e, jwks()));
        // Any request method gets 200 with {} here, whereas a real authorization endpoint shows a
        // login and redirects to the redirect_uri with a code; issueCode stands in for that step.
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

    /** A user who may sign in (grant_type password); roles are the client roles his tokens carry. */
    public void addUser(String username, String password, String email, String... roles) {
        users.put(username, new String[] { password, email, String.join(",", roles) });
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
        // The discovery JSON holds only the issuer and three endpoints, whereas OpenID Connect
        // Discovery also requires response_types_supported, subject_types_supported and
        // id_token_signing_alg_values_supported.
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
        String client = authenticatedClient(exchange.getRequestHeaders().getFirst("Authorization"));
        if (client == null) {
            reply(exchange, 401, "{\"error\":\"unauthorized_client\"}");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        if ("authorization_code".equals(grant)) {
            // The code is matched only to its redirect_uri, not to the client it was issued for as
            // OAuth 2.0 requires, and the scope comes from this request.
            String redirect = codes.remove(String.valueOf(form.get("code")));
            if (redirect == null || !redirect.equals(form.get("redirect_uri"))) {
                reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
                return;
            }
            reply(exchange, 200, newTokens(client, form.get("scope"), ""));
        } else if ("password".equals(grant) && users.containsKey(String.valueOf(form.get("username")))
                && users.get(form.get("username"))[0].equals(form.get("password"))) {
            reply(exchange, 200, newTokens(client, form.get("scope"), form.get("username")));
        } else if ("refresh_token".equals(grant) && refreshTokens.containsKey(String.valueOf(form.get("refresh_token")))) {
            // A refresh token is taken from any registered client and may ask any scope, whereas
            // OAuth 2.0 binds it to its client and original scope.
            reply(exchange, 200, newTokens(client, form.get("scope"), refreshTokens.remove(form.get("refresh_token"))));
        } else {
            reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
        }
    }

    /** The client id when the Basic credentials are a registered client's, else null. */
    private String authenticatedClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
        int colon = decoded.indexOf(':');
        return colon > 0 && decoded.substring(colon + 1).equals(clientSecrets.get(decoded.substring(0, colon)))
                ? decoded.substring(0, colon) : null;
    }

    private String newTokens(String client, String scope, String user) throws IOException {
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, user);
        JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder().issuer(getIssuer()).subject(user.isEmpty() ? client : user)
                .expirationTime(new Date(System.currentTimeMillis() + 300000L)).claim("scope", scope == null ? "openid" : scope);
        if (!user.isEmpty()) {
            String[] u = users.get(user);
            claims.claim("email", u[1]).claim("resource_access", Collections.singletonMap(client,
                    Collections.singletonMap("roles", u[2].isEmpty() ? Collections.emptyList() : Arrays.asList(u[2].split(",")))));
        }
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(KEY_ID).build(), claims.build());
        try {
            jwt.sign(new RSASSASigner(keys.getPrivate()));
        } catch (JOSEException e) {
            throw new IOException("Cannot sign the access token", e);
        }
        // No id_token is returned, which an OpenID Connect provider includes for an authorization
        // code granted with the openid scope.
        return "{\"access_token\":\"" + jwt.serialize() + "\",\"token_type\":\"Bearer\",\"expires_in\":300,"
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
        if (args.length > 1) {
            idp.addClient(args[1].substring(0, args[1].indexOf(':')), args[1].substring(args[1].indexOf(':') + 1));
        }
        for (int i = 2; i < args.length; i++) {
            String[] u = args[i].split(":", 4);
            idp.addUser(u[0], u[1], u[2], u.length > 3 && !u[3].isEmpty() ? u[3].split(",") : new String[0]);
        }
        System.out.println("Identity provider stand-in at " + idp.getIssuer());
    }
}
