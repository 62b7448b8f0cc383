/*
 * Authenticates requests that carry a Bearer JWT issued for Spaces single sign-on. authenticate
 * first checks that SSO is enabled, then parses the Authorization header and checks the issuer. A
 * missing token or an unknown issuer gives a not-applicable result, so other methods can try. A
 * Spaces token that then fails the audience, signature, expiry or email-domain check gives a
 * failure. The signature check needs the RSA public key, which a cache keyed by key id fetches
 * over HTTPS from the configured Spaces host, using the shared HTTP client and configuration
 * cache.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.PrincipalInfo;
import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultFailure;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.datastore.CASConfigurationException;
import com.jaltatia.cas.datastore.ConfigurationCacheService;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.shaded.json.JSONObject;
import com.nimbusds.jose.shaded.json.parser.JSONParser;
import com.nimbusds.jose.shaded.json.parser.ParseException;
import com.nimbusds.jwt.SignedJWT;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.http.Cookie;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class SpacesBearerAuthenticatorMethod implements AuthenticatorMethod {

    private static final Log LOGGER = LogFactory.getLog(SpacesBearerAuthenticatorMethod.class);

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";

    public static final String KEYPAIR_ALG = "RSA";
    public static final String TOKEN_AUTH = "Bearer";

    private static final String REALM_NAME = "Spaces";
    /**
     * Claim names and the JSON field of the key response can be overridden through system
     * properties, which are read once when the class loads.
     */
    private static final String EMAIL_CLAIM =
            System.getProperty("com.jaltatia.cas.spaces.token.email", "email");
    private static final String PUBLIC_KEY_ID_CLAIM =
            System.getProperty("com.jaltatia.cas.spaces.token.publickeyid", "publickeyid");
    private static final String PUBLIC_KEY =
            System.getProperty("com.jaltatia.cas.spaces.publickey", "publickey");

    private static final String TLS_VERSION = "TLSv1.3";

    /**
     * Comma-separated issuer values, matched exactly against the iss claim by validateIssuer; a
     * value written as "a, b" yields " b" with its leading space kept.
     */
    private static final List<String> ISSUER_DOMAINS = Arrays.asList(
            System.getProperty("com.jaltatia.cas.spaces.emaildomains").split(","));

    private final static String BEGIN_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----";
    private final static String END_PUBLIC_KEY = "-----END PUBLIC KEY-----";

    private final static String PUBLIC_KEY_URL_PATTERN = "https://%s/api/1.0/jwt/publickey/%s";

    /**
     * Expiry counts from the write. A key id keeps its cached key for up to this many hours
     * (default 72).
     */
    private final static int CACHE_TTL_HOURS =
            Integer.getInteger("com.jaltatia.cas.spaces.store.cache.ttl", 72);
    /**
     * Both timeouts are in milliseconds and apply to the key-fetch client; each defaults to 10000.
     */
    private static final int SOCKET_TIMEOUT = Integer.getInteger(
            "com.jaltatia.cas.spaces.providerConnection.socketTimeout",
            (int) TimeUnit.SECONDS.toMillis(10));
    private static final int CONNECTION_TIMEOUT = Integer.getInteger(
            "com.jaltatia.cas.spaces.providerConnection.connectionTimeout",
            (int) TimeUnit.SECONDS.toMillis(10));
    /**
     * The standard JSSE truststore properties are reused to build a dedicated SSL context for key
     * fetches; the store type defaults to JKS.
     */
    private static final String TRUSTSTORE_FILE = System.getProperty("javax.net.ssl.trustStore");
    private static final String TRUSTSTORE_PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");
    private static final String TRUSTSTORE_TYPE = System.getProperty("javax.net.ssl.trustStoreType", "JKS");

    /**
     * Not final because the default constructor assigns it after field initialization; it stays
     * null if initializeHttpClient fails, and then every key load returns empty.
     */
    private CloseableHttpClient httpClient;
    private final ConfigurationCacheService configCache;

    /**
     * Builds its own configuration cache and HTTP client; the cache field initializer has already
     * run by then, but its loader reads httpClient only when a key is actually loaded.
     */
    public SpacesBearerAuthenticatorMethod() {
        configCache = new ConfigurationCacheService(new ConfigurationStore());
        initializeHttpClient();
    }
    
    /**
     * Injection constructor: nothing is built here, so the given client and configuration cache
     * are used as they are for key fetches and checks.
     */
    public SpacesBearerAuthenticatorMethod(ConfigurationCacheService configCache, CloseableHttpClient httpClient) {
        this.configCache = configCache;
        this.httpClient = httpClient;
    }
    
    /**
     * Public keys are fetched once per key id. An Optional.empty result is invalidated by the
     * caller, so a failed lookup is retried. An IOException from execute is not cached and surfaces as
     * ExecutionException from get.
     */
    private final LoadingCache<String, Optional<String>> cacheByPublicKeyId =
            CacheBuilder.newBuilder().expireAfterWrite(CACHE_TTL_HOURS, TimeUnit.HOURS)
                    .build(new CacheLoader<String, Optional<String>>() {
                        @Override
                        public Optional<String> load(String keyId) throws IOException {
                            // A missing client gives empty rather than an exception, so
                            // validateSignature invalidates the entry and the next request for
                            // that key id retries the load.
                            if (httpClient == null) {
                                LOGGER.error("Spaces SSO http client is not initialized");
                                return Optional.empty();
                            }

                            String spacesHost;
                            try {
                                // The host is read on every load rather than captured once, so a
                                // changed address applies to key ids not yet cached.
                                spacesHost = configCache.getSSOSpacesAddress();
                            } catch (CASConfigurationException e) {
                                LOGGER.error("Failed to retrieve Spaces host from DB", e);
                                return Optional.empty();
                            }

                            if (CommonUtils.isStringNullOrEmpty(spacesHost)) {
                                LOGGER.error("Spaces address is null or empty");
                                return Optional.empty();
                            }

                            // URLEncoder writes spaces as '+', which a URL path would read as a
                            // literal plus, so they are rewritten to %20; e.g. key id "a b"
                            // becomes a%20b.
                            final HttpGet httpGet =
                                    new HttpGet(String.format(PUBLIC_KEY_URL_PATTERN, spacesHost,
                                            URLEncoder.encode(keyId, "UTF-8").replace("+", "%20")));
                            httpGet.addHeader(CONTENT_TYPE, APPLICATION_JSON);

                            final HttpResponse httpResponse = httpClient.execute(httpGet);

                            final String strResponse = EntityUtils.toString(httpResponse.getEntity());
                            JSONParser parser = new JSONParser(JSONParser.DEFAULT_PERMISSIVE_MODE);

                            String publicKey = null;

                            try {
                                // Reads the field named by PUBLIC_KEY (default publickey) from the
                                // top-level JSON object of the response body.
                                publicKey = (String) ((JSONObject) parser.parse(strResponse)).get(PUBLIC_KEY);
                            } catch (ParseException e) {
                                LOGGER.error("Failed to parse Spaces public key", e);
                                return Optional.empty();
                            }

                            if (CommonUtils.isStringNullOrEmpty(publicKey)) {
                                LOGGER.error("Spaces public key is absent in the response");
                                return Optional.empty();
                            }

                            // A PEM-wrapped key keeps only the text between the BEGIN marker and
                            // the last END marker, e.g. "-----BEGIN PUBLIC
                            // KEY-----\nMIIB...\n-----END PUBLIC KEY-----" gives "\nMIIB...\n"; a
                            // bare Base64 key is returned unchanged.
                            return Optional.of(publicKey.contains(BEGIN_PUBLIC_KEY)
                                    ? publicKey.substring(BEGIN_PUBLIC_KEY.length(),
                                            publicKey.lastIndexOf(END_PUBLIC_KEY))
                                    : publicKey);
                        }
                    });

    /**
     * Builds the client the key loader uses: the JSSE truststore file is loaded, OS CA
     * certificates from a PEM file are added to the same in-memory store, and the merged store
     * backs a TLSv1.3 context. Each failure in the catch list is only logged, which leaves
     * httpClient null.
     */
    private void initializeHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(TRUSTSTORE_TYPE);
            trustStore.load(new FileInputStream(TRUSTSTORE_FILE), TRUSTSTORE_PASSWORD.toCharArray());

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            // load os's CA
            try {
                LOGGER.debug("Load OS's CA certs from file: " + Constants.SYSTEM_TRUSTSTORE_FILE
                        + " to Spaces SSO HttpClient");
                CertificateUtil certUtil = new CertificateUtil();
                // Added before trustManagerFactory.init, because the factory takes its trust
                // anchors from the store as it stands at init; a failure here only warns, so the
                // client still trusts the JSSE truststore entries.
                certUtil.includeCertsFromPem(trustStore, Constants.SYSTEM_TRUSTSTORE_FILE, true);
                LOGGER.debug("OS's certs loaded successfully");
            } catch (CASCertificateException e) {
                LOGGER.warn("Failed to load OS's CA certs to Spaces httpClient KeyStore", e);
            }

            trustManagerFactory.init(trustStore);

            SSLContext sslContext = SSLContext.getInstance(TLS_VERSION);

            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            final RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(SOCKET_TIMEOUT)
                    .setConnectTimeout(CONNECTION_TIMEOUT).build();

            httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig)
                    .setSSLContext(sslContext).build();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | IOException
                | CertificateException e) {
            LOGGER.error("HTTP client initialization failed.", e);
        }
    }

    @Override
    public String getAuthenticationMethod() {
        return TOKEN_AUTH;
    }

    @Override
    public Result authenticate(Context context, Request request) {
        try {
            // If SSO is disabled or its status can't be read from configuration, this method
            // reports not applicable rather than failure, so other authenticator methods can still
            // handle the request.
            if(!configCache.getSSOEnabled()) {
                return ResultNotApplicable.getInstance(TOKEN_AUTH, REALM_NAME);
            }
        } catch (CASConfigurationException e) {
            LOGGER.error("Failed to retrieve Spaces SSO status from DB", e);
            return ResultNotApplicable.getInstance(TOKEN_AUTH, REALM_NAME);
        }

        SignedJWT jwtToken = null;

        try {
            // A missing header, a non-Bearer scheme or an issuer outside ISSUER_DOMAINS also gives
            // not applicable; only a token that names an allowed issuer can reach the failure
            // results below.
            jwtToken = getToken(request.getHeader("Authorization"));
            if (jwtToken == null || !validateIssuer(jwtToken)) {
                return ResultNotApplicable.getInstance(TOKEN_AUTH, REALM_NAME);
            }
        } catch (java.text.ParseException e) {
            LOGGER.error("Failed to parse JWT token for identification.", e);
            return ResultNotApplicable.getInstance(TOKEN_AUTH, REALM_NAME);
        }

        try {
            final Principal user  = validateToken(jwtToken);

            if (user != null) {
                // A cookie skipCacheAuthentication=true selects the five-argument ResultSuccess
                // with true as its last argument; the first cookie with that name decides, and any
                // other value uses the four-argument form.
                String shouldPreventCacheAuth = null;
                if (request.getCookies() != null) {
                    for (Cookie cookie : request.getCookies()) {
                        if ("skipCacheAuthentication".equals(cookie.getName())) {
                            shouldPreventCacheAuth = cookie.getValue();
                            break;
                        }
                    }
                }
                LOGGER.debug("BrowserSession shouldPreventCacheAuth " + shouldPreventCacheAuth);

                if ("true".equals(shouldPreventCacheAuth)) {
                    return new ResultSuccess(user, user.getName(), null, TOKEN_AUTH, true);
                }

                return new ResultSuccess(user, user.getName(), null, TOKEN_AUTH);
            } else {
                // A token rejected by any check in validateToken gets the same failure result as
                // one whose claims or allowed-audience configuration can't be read.
                return new ResultFailure(true, TOKEN_AUTH, true, null, REALM_NAME);
            }
        } catch (java.text.ParseException e) {
            LOGGER.error("Failed to parse JWT token for validation", e);
            return new ResultFailure(true, TOKEN_AUTH, true, null, REALM_NAME);
        } catch (CASConfigurationException e) {
            LOGGER.error("Failed to retrieve Spaces SSO allowed audience from DB", e);
            return new ResultFailure(true, TOKEN_AUTH, true, null, REALM_NAME);
        }
    }

    /**
     * Splits on single spaces and matches the scheme case-insensitively, e.g. "bearer x.y.z"
     * parses "x.y.z"; any parts after the token are ignored, and null means no Bearer token was
     * found.
     */
    private SignedJWT getToken(final String header) throws java.text.ParseException {
        if (header != null) {
            final String[] parts = header.split(" ");
            if (parts.length >= 2 && TOKEN_AUTH.equalsIgnoreCase(parts[0])) {
                return SignedJWT.parse(parts[1]);
            }
        }
        return null;
    }

    /**
     * The checks run in this order: audience, signature, expiry, email domain. Because audience
     * comes first, a key fetch happens only for tokens whose audience matches. The first check
     * that fails returns null; a token that passes all four yields a principal named by its email
     * with role USERS.
     */
    protected Principal validateToken(final SignedJWT jwtToken)
            throws java.text.ParseException, CASConfigurationException {
        List<String> tokenAudience = jwtToken.getJWTClaimsSet().getAudience();
        List<String> allowedAudience = configCache.getSSOSpacesAllowedAudience();
        // At least one token audience must appear in the configured list, e.g. token [a, b] with
        // allowed [b] passes; an empty or missing list on either side rejects the token.
        if (CommonUtils.isCollectionNullOrEmpty(tokenAudience) || CommonUtils.isCollectionNullOrEmpty(allowedAudience)
                || tokenAudience.stream().noneMatch(allowedAudience::contains)) {
            LOGGER.info("Not found an accepted audience in the token: " + tokenAudience);
            return null;
        }

        if (!validateSignature(jwtToken)) {
            LOGGER.warn("Signature validation failed");
            return null;
        }

        if (!validateExpiration(jwtToken)) {
            LOGGER.warn("Expiration validation failed");
            return null;
        }

        String email = null;
        if ((email = validateEmailDomain(jwtToken)) == null) {
            LOGGER.warn("Email validation failed");
            return null;
        }

        LOGGER.info("Bearer token id user email is: " + email);

        return new PrincipalInfo(email, Collections.singletonList("USERS"), true);
    }

    private boolean validateIssuer(final SignedJWT jwtToken) throws java.text.ParseException {
        final String issuer = jwtToken.getJWTClaimsSet().getIssuer();
        // Exact, case-sensitive match of the iss claim against the configured issuer list; a
        // missing or empty issuer is rejected.
        if (CommonUtils.isStringNullOrEmpty(issuer) || !ISSUER_DOMAINS.contains(issuer)) {
            LOGGER.warn("Not a Spaces token or issuer is not allowed: " + issuer);
            return false;
        }
        return true;
    }

    private boolean validateSignature(final SignedJWT jwtToken) throws java.text.ParseException {
        if (jwtToken.getSignature() == null) {
            return false;
        }

        try {
            // The key id is read from a custom claim in the payload (default publickeyid), not
            // from the JWS header.
            final String publicKeyId = (String) jwtToken.getJWTClaimsSet().getClaim(PUBLIC_KEY_ID_CLAIM);

            RSAPublicKey publicKey = null;

            if (CommonUtils.isStringNullOrEmpty(publicKeyId)) {
                LOGGER.error("Fail to get public key id from the Spaces token");
                return false;
            }

            // An empty result is removed from the cache, becomes KeyStoreException and is reported as
            // a cache failure.
            final Optional<String> cachedKey = cacheByPublicKeyId.get(publicKeyId);
            if (!cachedKey.isPresent()) {
                cacheByPublicKeyId.invalidate(publicKeyId);
            }
            final String publicKeyStr = cachedKey.orElseThrow(KeyStoreException::new);

            if (!CommonUtils.isStringNullOrEmpty(publicKeyStr)) {
                KeyFactory kf = KeyFactory.getInstance(KEYPAIR_ALG);
                // The stripped text is Base64-decoded into DER bytes, which are read as an X.509
                // SubjectPublicKeyInfo and cast to an RSA key.
                byte[] decoded = Base64.decodeBase64(publicKeyStr);
                publicKey = (RSAPublicKey) kf.generatePublic(new X509EncodedKeySpec(decoded));
            }

            // verify checks the JWS signature against this key; false means the signature did not
            // match.
            return publicKey != null && jwtToken.verify(new RSASSAVerifier(publicKey));
            
        } catch (ExecutionException | KeyStoreException e) {
            LOGGER.error("Failed to get public key from cache");
            return false;
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOGGER.error("Failed to fetch key from settings", e);
            return false;
        } catch (JOSEException e) {
            LOGGER.error("Exception while validating signature", e);
            return false;
        }
    }

    private boolean validateExpiration(final SignedJWT jwtToken) throws java.text.ParseException {
        final Date expires = jwtToken.getJWTClaimsSet().getExpirationTime();
        // The current time must be strictly before exp: a token at or past its expiry, or with no
        // exp claim, is rejected, and no clock skew is allowed.
        if (expires == null || !new Date().before(expires)) {
            LOGGER.warn("JWT token expired at " + expires);
            return false;
        }
        return true;
    }

    private String validateEmailDomain(final SignedJWT jwtToken) throws java.text.ParseException {
        final String email = (String) jwtToken.getJWTClaimsSet().getClaim(EMAIL_CLAIM);
        try {
            if (CommonUtils.isStringNullOrEmpty(email) ||
                    !configCache.getSSOAllowedDomains().contains(email.substring(email.indexOf('@') + 1))) {
                LOGGER.warn("email is not allowed: " + email);
                return null;
            }
            return email;
        } catch (CASConfigurationException e) {
            LOGGER.error("Failed to retrieve Spaces email domains from DB", e);
            return null;
        }
    }
}
