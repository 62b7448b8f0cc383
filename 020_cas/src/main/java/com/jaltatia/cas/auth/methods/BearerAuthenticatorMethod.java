/*
 * Authenticates Tomcat requests that carry a Bearer token in the Authorization header, checking
 * the token against a certificate whose PEM text is read from the configuration store. A
 * single-thread scheduler runs init at construction and then every CACHE_TIMEOUT ms. Each run
 * rebuilds the AuthorizationResourceHelper only when the stored key text has changed, and a null
 * or empty key clears it. The helper sits in an AtomicReference shared between that refresh thread
 * and request threads. authenticate takes the token from getToken, decodes its subject through the
 * helper, and returns a success with a USERS principal, a failure, or not-applicable.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultFailure;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateConvertor;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.collaboration.authorization.AuthorizationData;
import com.jaltatia.collaboration.authorization.AuthorizationHelperException;
import com.jaltatia.collaboration.authorization.AuthorizationResourceHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.Cookie;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

public class BearerAuthenticatorMethod implements AuthenticatorMethod {
    private static final Log LOGGER = LogFactory.getLog(BearerAuthenticatorMethod.class);

    /**
     * Refresh period in milliseconds, taken from the cacheTTL system property; the default 60 *
     * 1000 gives one refresh per minute.
     */
    private static final long CACHE_TIMEOUT = Long.getLong("com.jaltatia.cas.BearerAuthenticator.cacheTTL", 60 * 1000);
    /**
     * The keystore type follows the JVM's trust store type property so the in-memory store matches
     * it, falling back to JKS.
     */
    private static final String TYPE_JKS = System.getProperty("javax.net.ssl.trustStoreType", "JKS");
    /**
     * The certificate is stored under this alias and the same alias is handed to the helper, so
     * the two uses must stay equal.
     */
    private static final String ALIAS = "breeze";
    private static final String AUTHORIZATION_HEADER = "authorization";
    /**
     * A header needs at least this many space-separated parts, scheme plus token, before a token
     * is returned.
     */
    private static final int AUTH_TOKEN_LENGTH = 2;

    public static final String TOKEN_AUTH = "Bearer";

    /** Daemon threads for the cache refresh of the authenticator methods, so none keeps the JVM alive. */
    static final ThreadFactory DAEMON_THREADS = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * One daemon thread is enough, since fixed-rate runs of the same task never overlap.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, DAEMON_THREADS);
    /**
     * Written by the refresh thread and read by request threads; the atomic reference makes a
     * newly built helper visible to readers.
     */
    private final AtomicReference<AuthorizationResourceHelper> resourceHelper = new AtomicReference<>();
    private final ConfigurationStore configurationStore = new ConfigurationStore();

    /**
     * Last key text taken from the store, null before the first run; init compares against it to
     * skip needless rebuilds.
     */
    private String key;

    /**
     * Ordinals index the parts of the split header: METHOD is 0 and TOKEN is 1.
     */
    private enum Fields {
        METHOD, TOKEN
    }

    {
        // Runs init at once and then every CACHE_TIMEOUT ms on one thread. The exception is caught
        // and logged because a scheduled task that throws gets no further runs. The task holds this
        // instance weakly and shuts the executor down once the instance has been collected.
        executor.scheduleAtFixedRate(refreshTask(new WeakReference<>(this), executor), 0, CACHE_TIMEOUT,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Being static, the returned Runnable captures no implicit reference to an instance, so only
     * the weak reference links the task to its owner.
     */
    private static Runnable refreshTask(final WeakReference<BearerAuthenticatorMethod> owner,
            final ScheduledExecutorService service) {
        return new Runnable() {
            @Override
            public void run() {
                BearerAuthenticatorMethod method = owner.get();
                if (method == null) {
                    service.shutdown();
                    return;
                }
                try {
                    method.init();
                } catch (CASCertificateException e) {
                    LOGGER.error("Failed to instantiate BearerAuthenticator : " + e, e);
                }
            }
        };
    }

    /**
     * Get key from database and instantiate AuthorizationResourceHelper
     * 
     * @throws CASCertificateException
     */
    public void init() throws CASCertificateException {
        try {
            String authKey = configurationStore.getAuthPublicKey();

            // Objects.equals accepts nulls, so a key that is still null or unchanged leaves the
            // current helper in place and skips parsing the certificate again.
            if (!Objects.equals(key, authKey)) {
                key = authKey;
                initResourceHelper(authKey);
            }
        } catch (CommonDataStoreException e) {
            LOGGER.error("Failed retrieve the key from database : " + e, e);
            throw new CASCertificateException("Failed retrieve the key from database");
        }
    }

    /**
     * Helper method that initializes a {@link AuthorizationResourceHelper}
     * 
     * @throws CASCertificateException
     */
    void initResourceHelper(String key) throws CASCertificateException {
        // A null or empty key clears the helper, after which decodeToken returns null and every
        // bearer request fails.
        if (CommonUtils.isStringNullOrEmpty(key)) {
            LOGGER.info("Disable AuthorizationResourceHelper");
            resourceHelper.set(null);
            return;
        }

        try {
            LOGGER.info("Starting to initialize AuthorizationResourceHelper");

            KeyStore trustStore = KeyStore.getInstance(TYPE_JKS);
            X509Certificate certificate = CertificateConvertor.pemToX509(key.getBytes(StandardCharsets.UTF_8));

            // Loading with null initializes an empty store; adding an entry to a keystore that was
            // never loaded throws KeyStoreException.
            trustStore.load(null);
            trustStore.setCertificateEntry(ALIAS, certificate);

            // The helper is replaced only after every step succeeds, so if any step throws, the
            // previous helper stays in use.
            resourceHelper.set(new AuthorizationResourceHelper.Builder().trustStore(trustStore)
                    .authorizationCertAlias(Arrays.asList(ALIAS)).build());
        } catch (KeyStoreException e) {
            LOGGER.error("Cannot get KeyStore : " + e, e);
            throw new CASCertificateException("Cannot get KeyStore");
        } catch (NoSuchAlgorithmException | CertificateException | IOException e) {
            LOGGER.error("Cannot instantiate KeyStore : " + e, e);
            throw new CASCertificateException("Cannot instantiate KeyStore");
        } catch (AuthorizationHelperException e) {
            LOGGER.error("Cannot instantiate AuthorizationResourceHelper : " + e, e);
            throw new CASCertificateException("Cannot instantiate AuthorizationResourceHelper");
        }
    }

    /**
     * Validates and decodes the provided bearer token. In case of success subject/user contained in token is returned.
     * 
     * @param bearerToken
     *            to be validated and decoded.
     * @return subject contained in the token
     */
    protected String decodeToken(String bearerToken) {
        // With no helper configured, no subject can be produced and the caller returns a failure.
        if (getResourceHelper() == null) {
            return null;
        }

        try {
            // The token's validity is checked before its data is read; the subject of that data
            // becomes the user name.
            if (getResourceHelper().isValid(bearerToken)) {
                AuthorizationData authorizationData = getResourceHelper().getAuthorizationData(bearerToken);
                return authorizationData.getSubject();
            } else {
                LOGGER.warn("The bearer token is not valid");
            }
        } catch (AuthorizationHelperException e) {
            LOGGER.error("Fails to obtain bearer token ", e);
        }

        return null;
    }

    AuthorizationResourceHelper getResourceHelper() {
        return resourceHelper.get();
    }

    @Override
    public Result authenticate(Context context, Request request) {
        // Servlet header lookup ignores case, so the lower-case name matches "Authorization".
        String token = getToken(request.getHeader(AUTHORIZATION_HEADER));

        // A header that is just "Bearer" yields "" rather than null, so it is still handled here
        // and normally fails decoding instead of being passed over.
        if (token != null) {
            String user = this.decodeToken(token);

            if (user != null) {
                // Only the first cookie named skipCacheAuthentication counts, and only its exact
                // value "true", which is case-sensitive, selects the result built with the extra
                // true argument.
                String shouldPreventCacheAuth = null;

                if (request.getCookies() != null) {
                    Cookie[] cookies = request.getCookies();
                    for (Cookie cookie : cookies) {
                        if ("skipCacheAuthentication".equals(cookie.getName())) {
                            shouldPreventCacheAuth = cookie.getValue();
                            break;
                        }
                    }
                }
                LOGGER.debug("BrowserSession shouldPreventCacheAuth " + shouldPreventCacheAuth);

                if ("true".equals(shouldPreventCacheAuth)) {
                    return new ResultSuccess(new GenericPrincipal(user, null, Collections.singletonList("USERS")), user,
                            null, TOKEN_AUTH, true);
                } else {
                    return new ResultSuccess(new GenericPrincipal(user, null, Collections.singletonList("USERS")), user,
                            null, TOKEN_AUTH);
                }
            } else {
                return new ResultFailure(false, TOKEN_AUTH);
            }
        } else {
            // Without a Bearer scheme in the header this method does not claim the request.
            return ResultNotApplicable.getInstance(TOKEN_AUTH);
        }
    }

    /**
     * The header is split on single spaces and only the first two parts are used. For example,
     * "Bearer abc" gives abc, "bearer  abc" with two spaces gives "" from the empty middle part,
     * and "Basic xyz" gives null. The length check matters because a header of spaces alone splits
     * to an empty array.
     */
    public String getToken(String header) {
        if (header != null) {
            String[] tokens = header.split(" ");

            if (tokens.length > 0 && TOKEN_AUTH.equalsIgnoreCase(tokens[Fields.METHOD.ordinal()])) {
                return (tokens.length >= AUTH_TOKEN_LENGTH) ? tokens[Fields.TOKEN.ordinal()] : "";
            }
        }

        return null;
    }

    @Override
    public String getAuthenticationMethod() {
        return TOKEN_AUTH;
    }
}
