/*
 * STAND-IN for the Spaces cloud REST API, which cannot be had here. It serves, over HTTPS on
 * 127.0.0.1, the calls the Spaces configuration makes: the company of the API key
 * (GET /api/1.0/users/self/companies/admin) and its licences (GET /api/1.0/companies/{id}/licenses).
 * Requests must carry "Authorization: api_key <key>:<secret>" of a registered company, else 401.
 * As the Spaces accounts service it also signs users' tokens (issueToken: RS256 JWTs with iss
 * 127.0.0.1:<port>, aud, exp, email and the id of its signing key in "publickeyid", a key made at
 * start) and publishes that key without authentication (GET /api/1.0/jwt/publickey/{id}).
 * Start: java -Dstandin.spaces.port=<port> standin.spaces.SpacesCloudStandIn <keystore> <password>
 * <key> <secret> <companyId> <companyName> <domain> [email:audience ...]; the Spaces URI of the
 * configuration is then 127.0.0.1:<port>; a token valid for an hour is printed for each email:audience.
 */
package standin.spaces;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SpacesCloudStandIn {

    private static final String API = "/api/1.0/";

    /** A company of the stand-in: id, name, domains and licence services (service_type, quantity, used, expiration). */
    public static final class Company {
        final String id;
        final String name;
        final List<String> domains;
        final List<Map<String, Object>> services = new ArrayList<>();

        public Company(String id, String name, List<String> domains) {
            this.id = id;
            this.name = name;
            this.domains = domains;
        }

        public Company license(String serviceType, int quantity, int used, String expiration) {
            Map<String, Object> service = new LinkedHashMap<>();
            service.put("service_type", serviceType);
            service.put("quantity", quantity);
            service.put("used", used);
            service.put("expiration", expiration);
            services.add(service);
            return this;
        }
    }

    private final HttpsServer server;
    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, Company> companiesByAuth = new ConcurrentHashMap<>();
    private final KeyPair signingKeys;
    private final String signingKeyId = UUID.randomUUID().toString();

    /** Starts on 127.0.0.1:port (0 picks a free port) with the key of the keystore. */
    public SpacesCloudStandIn(int port, KeyStore keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        signingKeys = generator.generateKeyPair();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(API, this::handle);
        server.start();
    }

    /** Registers the company answered for the API key and secret. */
    public void addCompany(String apiKey, String apiSecret, Company company) {
        companiesByAuth.put("api_key " + apiKey + ":" + apiSecret, company);
    }

    /** A token of the user with this email for the audience, signed as the accounts service signs them. */
    public String issueToken(String email, String audience, long expiresInMs) throws JOSEException {
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder()
                .issuer("127.0.0.1:" + getPort()).audience(audience).claim("email", email).claim("publickeyid", signingKeyId)
                .expirationTime(new Date(System.currentTimeMillis() + expiresInMs)).build());
        jwt.sign(new RSASSASigner(signingKeys.getPrivate()));
        return jwt.serialize();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Company company = auth == null ? null : companiesByAuth.get(auth);
        String path = exchange.getRequestURI().getPath().substring(API.length());
        if (path.equals("jwt/publickey/" + signingKeyId) && "GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 200, Collections.singletonMap("publickey", "-----BEGIN PUBLIC KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(signingKeys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----"));
        } else if (company == null) {
            reply(exchange, 401, Collections.singletonMap("error", "invalid api key"));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("users/self/companies/admin")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("_id", company.id);
            data.put("name", company.name);
            List<Map<String, String>> domains = new ArrayList<>();
            for (String domain : company.domains) {
                domains.add(Collections.singletonMap("domain", domain));
            }
            data.put("domains", domains);
            reply(exchange, 200, Collections.singletonMap("data", data));
        } else if ("GET".equals(exchange.getRequestMethod()) && path.equals("companies/" + company.id + "/licenses")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", company.id + "-zangspaces");
            data.put("product_type", "zangspaces");
            data.put("services", company.services);
            reply(exchange, 200, Collections.singletonMap("data", data));
        } else {
            reply(exchange, 404, Collections.singletonMap("error", "not found"));
        }
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, args[1].toCharArray());
        }
        SpacesCloudStandIn standIn = new SpacesCloudStandIn(Integer.getInteger("standin.spaces.port", 0), keyStore,
                args[1].toCharArray());
        standIn.addCompany(args[2], args[3], new Company(args[4], args[5], Collections.singletonList(args[6])));
        System.out.println("Spaces stand-in on https://127.0.0.1:" + standIn.getPort());
        for (int i = 7; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            System.out.println(user[0] + " " + standIn.issueToken(user[0], user[1], 3600000L));
        }
    }
}
