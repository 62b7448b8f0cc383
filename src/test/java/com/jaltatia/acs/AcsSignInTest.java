/*
 * Starts, once for the class, a token server, an identity provider with one client and one user,
 * and a self-signed authorization certificate. It writes the matching settings into the
 * configuration store, then runs the /acs context around a servlet that echoes the signed-in user
 * and roles. Each test sends one request that must be accepted, checked by the echoed text, and
 * one that must get "401". stop() closes the context and puts back the settings that start()
 * saved.
 */
package com.jaltatia.acs;

import static org.junit.Assert.assertEquals;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.oamp.server.services.OAuthSettingsServiceImpl;
import com.jaltatia.cas.realm.CasJNDIRealmFixture;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.spaces.sso.service.SpacesSSOService;
import com.jaltatia.cas.spaces.sso.service.common.SSOSettings;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.idp.IdpStandIn;
import standin.spaces.SpacesCloudStandIn;

/**
 * Sign-in to /acs by each method of the shipped acs-authmethods.properties, through the launcher's context, one
 * request accepted and one refused: a directory user by BASIC; a token of the Spaces stand-in checked against the
 * stored Spaces SSO settings; an access token of the identity-provider stand-in for a client added as the console
 * adds one; a token signed with the stored authorization key; the cookie of a System Manager SSO session (sessions
 * of the stand-in's file).
 */
public class AcsSignInTest {
    private static final String PASSWORD = "changeit";
    /**
     * Random, so the added client configuration can't clash with an existing one; stop() deletes
     * it by this id.
     */
    private static final String CLIENT = "acs-" + UUID.randomUUID();
    private static final ConfigurationStore STORE = StoresHolder.getConfigurationStore();
    private static SpacesCloudStandIn spaces;
    private static IdpStandIn idp;
    /**
     * The SSO settings as found before start() changed them; stop() writes them back.
     */
    private static SSOSettings savedSso;
    private static String savedAuthKey;
    private static KeyPair authKeys;
    private static AcsContextFixture acs;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("com.jaltatia.cas.application.type", "aads");
        // The classpath key store is copied to a file because the trust store property takes a
        // path. The same file is the token server's key store and the client's trust store, so the
        // client accepts the server's certificate.
        File keyStore = File.createTempFile("spaces", ".jks");
        try (InputStream in = AcsSignInTest.class.getResourceAsStream("/servercommunication/node.jks")) {
            Files.copy(in, keyStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        spaces = new SpacesCloudStandIn(0, HTTPServerCommunicationFactory.loadKeyStore(keyStore.getPath(), PASSWORD),
                PASSWORD.toCharArray());
        // Set to the token server's host and port, the same address the SSO settings get below.
        System.setProperty("com.jaltatia.cas.spaces.emaildomains", "127.0.0.1:" + spaces.getPort());
        // Read before sso() overwrites the stored settings.
        savedSso = new SpacesSSOService().getSSOSettings();
        // Enabled, with the token server's address, one allowed domain and the audience "acs". The
        // accepted Spaces token below uses that audience, and the refused one uses "other".
        sso(true, "127.0.0.1:" + spaces.getPort(), Arrays.asList("acs.test"), Arrays.asList("acs"));

        idp = new IdpStandIn(0);
        idp.addClient(CLIENT, "secret");
        idp.addUser("alice", "pw", "alice@acs.test", "admin");
        // Adds the client configuration with the provider's discovery URL and the same secret that
        // addClient registered above.
        new OAuthSettingsServiceImpl().addClientConfig(CLIENT, idp.getDiscoveryUrl(), "secret", "false", CLIENT, null);

        authKeys = rsa();
        X500Name name = new X500Name("CN=authorization.acs.test");
        long now = System.currentTimeMillis();
        // A self-signed certificate for the new key, valid from a minute before now to an hour
        // after, so it is already valid when the first request is checked.
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000),
                name, authKeys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(authKeys.getPrivate()))
                        .getEncoded();
        savedAuthKey = STORE.getAuthPublicKey();
        // Stored in PEM form; the MIME encoder wraps the Base64 text at 76 characters per line.
        STORE.setAuthPublicKey("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(cert)
                + "\n-----END CERTIFICATE-----\n");

        acs = new AcsContextFixture(new HttpServlet() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Prints the remote user, then ":ROLE" for each of ADMIN and USERS that the user
                // holds, giving answers such as "user:ADMIN".
                resp.getWriter().print(req.getRemoteUser() + Stream.of("ADMIN", "USERS")
                        .filter(req::isUserInRole).map(r -> ":" + r).collect(Collectors.joining()));
            }
        }, null);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Each restore runs only if its setup step got that far; the client delete runs
        // regardless.
        if (acs != null) {
            acs.close();
        }
        if (savedSso != null) {
            sso(savedSso.isEnabled(), savedSso.getSpacesDomain(), savedSso.getEmailDomains(), savedSso.getAudience());
        }
        if (authKeys != null) {
            STORE.setAuthPublicKey(savedAuthKey);
        }
        StoresHolder.getClientOAuthConfigDAO().delete(CLIENT);
    }

    private static void sso(boolean enabled, String address, List<String> domains, List<String> audience) throws Exception {
        STORE.setSSOEnabled(enabled);
        STORE.setSSOSpacesAddress(address);
        STORE.setSSOAllowedDomains(domains);
        STORE.setSSOSpacesAllowedAudience(audience);
    }

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String bearer(String token) {
        return "Bearer " + token;
    }

    @Test
    public void directoryUserByBasic() throws Exception {
        String user = CasJNDIRealmFixture.USER;
        // The right password yields the user with role ADMIN; the wrong one gets status 401, which
        // get() returns as text.
        assertEquals(user + ":ADMIN", acs.get("/whoami", "Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + CasJNDIRealmFixture.PASSWORD).getBytes(StandardCharsets.UTF_8))));
        assertEquals("401", acs.get("/whoami", "Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":wrong").getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void spacesTokenForTheStoredAudience() throws Exception {
        assertEquals("alice@acs.test:USERS",
                acs.get("/whoami", "Authorization", bearer(spaces.issueToken("alice@acs.test", "acs", 600000))));
        assertEquals("401", acs.get("/whoami", "Authorization", bearer(spaces.issueToken("alice@acs.test", "other", 600000))));
    }

    @Test
    public void identityProviderTokenOfAConfiguredClient() throws Exception {
        // A password grant at the provider's token endpoint, with the client authenticating by
        // Basic credentials.
        HttpURLConnection c = (HttpURLConnection) new URL(idp.getTokenUrl()).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString((CLIENT + ":secret").getBytes(StandardCharsets.UTF_8)));
        try (OutputStream out = c.getOutputStream()) {
            out.write("grant_type=password&username=alice&password=pw&scope=openid+aads".getBytes(StandardCharsets.UTF_8));
        }
        String token;
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            token = new JSONObject(s.next()).getString("access_token");
        }
        assertEquals("alice@acs.test:ADMIN", acs.get("/whoami", "Authorization", bearer(token)));
        // Keeps the header and payload up to the last '.' and swaps the signature for "AAAA", so
        // only the signature check can reject it.
        assertEquals("401", acs.get("/whoami", "Authorization", bearer(token.substring(0, token.lastIndexOf('.') + 1) + "AAAA")));
    }

    @Test
    public void tokenSignedWithTheStoredAuthorizationKey() throws Exception {
        assertEquals("bob:USERS", acs.get("/whoami", "Authorization", bearer(token(authKeys))));
        // Same issuer, subject and expiry as the accepted token, but signed with a fresh key whose
        // certificate was never stored.
        assertEquals("401", acs.get("/whoami", "Authorization", bearer(token(rsa()))));
    }

    @Test
    public void systemManagerSsoSession() throws Exception {
        File sessions = File.createTempFile("smgr-sso", ".properties");
        sessions.deleteOnExit();
        // Two sessions of the same user and role, one marked active and one expired; that mark
        // alone separates the accepted cookie from the refused one.
        Files.write(sessions.toPath(), "tok-live=smgradmin|active|ADMIN\ntok-old=smgradmin|expired|ADMIN\n"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(SessionManager.SESSIONS_FILE_PROPERTY, sessions.getPath());
        assertEquals("smgradmin:ADMIN", acs.get("/whoami", "Cookie", "SMGRSSOID=tok-live"));
        assertEquals("401", acs.get("/whoami", "Cookie", "SMGRSSOID=tok-old"));
    }

    private static String token(KeyPair keys) throws Exception {
        // The issuer equals the certificate's CN, and the expiry is ten minutes ahead.
        SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), new JWTClaimsSet.Builder()
                .issuer("authorization.acs.test").subject("bob").expirationTime(new Date(System.currentTimeMillis() + 600000))
                .build());
        jwt.sign(new RSASSASigner(keys.getPrivate()));
        return jwt.serialize();
    }
}
