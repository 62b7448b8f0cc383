/*
 * Tomcat Basic authenticator valve that tries a request against an ordered list of pluggable
 * authentication methods, which a preferredAuth query parameter can narrow. startInternal loads
 * the method provider from a property file. authenticate first tries Tomcat's cached
 * authentication, then asks each method in turn: the first success registers the principal and
 * returns, and the first hard failure stops the loop. If nothing succeeds, it builds a
 * WWW-Authenticate header from the collected results, may add a Negotiate challenge, applies any
 * response extensions and answers 401. invoke passes requests with a Negotiate Authorization
 * header straight to the next valve whenever Windows integrated authentication is enabled; that
 * flag is computed once from the stored server configurations.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.auth.methods.AuthenticatorMethod;
import com.jaltatia.cas.auth.methods.AuthenticatorMethodException;
import com.jaltatia.cas.auth.methods.AuthenticatorMethodProvider;
import com.jaltatia.cas.auth.methods.PropertyFileMethodProvider;
import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.common.LDAPConnectionNotAvailableException;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.TooManySessionsPerUserException;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.IWAConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Authenticator;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.session.TooManyActiveSessionsException;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.buf.ByteChunk;
import org.apache.tomcat.util.buf.MessageBytes;

public class CasBasicAuthenticator extends BasicAuthenticator {

    private static final Log LOGGER = LogFactory.getLog(CasBasicAuthenticator.class);

    /**
     * Used both when parsing the query string and in the AADS realm check.
     */
    private static final String PARAM_PREFERRED_AUTH = "preferredAuth";

    /**
     * This slash-terminated form and ACS_RESOURCE_URL2 are both matched with endsWith, so a URI is
     * recognised with or without the trailing slash.
     */
    private static final String ACS_RESOURCE_URL1 = "acs/resources/";

    /**
     * Same parameter name as PARAM_PREFERRED_AUTH; checkIfRealmNeedsbeAdded compares its value
     * with Bearer ignoring case.
     */
    private static final String PREF_BEARER_PARAM = "preferredAuth";

    private static final String AASSENABLED = "aasenabled";

    private static final String PREF_BEARER_PARAM_VALUE = "Bearer";

    private static final String AASSENABLED_VALUE = "true";

    private static final String ACCEPT = "Accept";

    private static final String ACS_RESOURCE_URL2 = "acs/resources";

    private static final String CONFIGURATIONS = "configurations";

    private static final String NOTIFICATION = "notification";

    private static final String WEB_DEPLOYMENT = "webdeployment";

    // Version check
    private static final String VERSION_V1 = ".v1";

    /**
     * These version markers are looked for with contains in the Accept header, not parsed.
     */
    private static final String VERSION_V2 = ".v2";

    private static final String VERSION_V5 = ".v5";

    /**
     * Read once at class load and empty by default. Only the value AADS, in any case, switches the
     * challenge builder to its filtered mode.
     */
    private static final String APPLICATION_NAME = System.getProperty("application.name", "");

    public static final String RETRY_AFTER_HEADER = "Retry-After";

    /**
     * Boolean.getBoolean is true only when the system property equals "true" ignoring case. When
     * it is set, the whole combined WWW-Authenticate header is left out, not just its charset
     * parameter.
     */
    public static final boolean SUPPRESS_RFC7617 = Boolean.getBoolean("com.jaltatia.cas.auth.rfc7617.suppress");

    /**
     * Public subclass so that code outside the authenticator hierarchy can build Tomcat
     * BasicCredentials from a raw header chunk with a chosen charset.
     */
    public static class TomcatBasicCredentials extends BasicCredentials {
        public TomcatBasicCredentials(ByteChunk input, Charset charset) {
            super(input, charset);
        }
    }

    /**
     * Together with isIWAEnabled, records the result of doIWAInit so that the configuration store
     * is read only until one initialisation completes.
     */
    private boolean initDone = false;
    private boolean isIWAEnabled = false;
    private boolean useCachedAuthentication = true;
    private boolean useNextAuthenticatorValveIfNoneMatch = false;

    /**
     * Stays null after the default constructor until startInternal sets it, so the valve must be
     * started before authenticate or the preferredAuth parsing runs.
     */
    private AuthenticatorMethodProvider authenticatorMethodProvider;
    private final ConfigurationCache configCache;

    /**
     * Leaves the method provider null; startInternal always installs the real one.
     */
    public CasBasicAuthenticator() {
        this(null, new ConfigurationCache(StoresHolder.getConfigurationStore()));
    }

    /**
     * Package-private constructor for injecting collaborators. startInternal still replaces the
     * provider when the valve starts.
     */
    CasBasicAuthenticator(AuthenticatorMethodProvider authenticatorMethodProvider, ConfigurationCache configCache) {
        this.authenticatorMethodProvider = authenticatorMethodProvider;
        this.configCache = configCache;
    }

    @Override
    protected synchronized void startInternal() throws LifecycleException {
        // Path is <install dir>/config/<context base name>-authmethods.properties, e.g. context
        // base name "app" gives ".../config/app-authmethods.properties". If the property is unset,
        // Java string concatenation puts "null" at the front.
        final String customAuthFile = System.getProperty("com.jaltatia.aem.install.dir") + "/config/" + context.getBaseName() + "-authmethods.properties";
        if(new File(customAuthFile).exists()) {
            authenticatorMethodProvider = new PropertyFileMethodProvider(customAuthFile);
        } else {
            authenticatorMethodProvider = new PropertyFileMethodProvider();
        }
        // The provider is set before the parent starts, so it exists before any request reaches
        // authenticate.
        super.startInternal();
    }

    @Override
    protected boolean doAuthenticate(Request request, HttpServletResponse response) throws IOException {
        // Routes Tomcat's authentication hook into the same method that callers can invoke
        // directly.
        return authenticate(request, response);
    }

    @Override
    public boolean authenticate(Request request, HttpServletResponse response) throws IOException {

        if (LOGGER.isTraceEnabled())
            LOGGER.trace("Authenticating: " + request.getDecodedRequestURI());

        // A skipCacheAuthentication cookie whose value is exactly "true" (case-sensitive) bypasses
        // the cache check for this request. The first cookie with that name wins.
        String shouldPreventCacheAuth = null;
        if (request.getCookies() != null) {
            final Cookie[] cookies = request.getCookies();
            for (Cookie cookie : cookies) {
                if ("skipCacheAuthentication".equals(cookie.getName())) {
                    shouldPreventCacheAuth = cookie.getValue();
                    break;
                }
            }
        }

        // Cached authentication is tried only when enabled and not skipped by the cookie; a hit
        // returns at once and no method runs.
        if (useCachedAuthentication && !"true".equals(shouldPreventCacheAuth) && checkForCachedAuthentication(request, response, true)) {
            LOGGER.trace("Authenticated by cache");
            return true;
        }

        long timeBefore = System.nanoTime();
        LOGGER.debug("Time Before " + timeBefore);

        // An empty collection means no filter: every provider method is tried.
        Collection<String> preferredAuthMethods = parseAndNormalizePreferredAuthMethods(request.getQueryString());
        List<Result> authResults = new ArrayList<>();
        // Without a preference, a placeholder Basic result seeds the challenge list, so Basic is
        // offered unless a hard failure removes it.
        if (preferredAuthMethods.isEmpty())
            authResults.add(new ResultNotApplicable("Basic"));

        boolean anyMethodMatches = false;
        Result result = null;

        // The key is unique per thread, e.g. thread 42 gives "THREAD_ID_42". It maps the thread to
        // the request URI in the servlet context while the methods run, and the finally block
        // removes it.
        final String threadId = "THREAD_ID_".concat( String.valueOf(Thread.currentThread().getId()) );
        try {
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "The request url " + request.getRequestURI() + " the user name " + request.getUserPrincipal() + " thread id is " + threadId );
            }
            request.getServletContext().setAttribute( threadId, request.getRequestURI() );

            for (AuthenticatorMethod authenticator : authenticatorMethodProvider.getMethods()) {
                if ( LOGGER.isDebugEnabled() ) {
                    LOGGER.debug( "Checking " + authenticator.getClass().getName() + " authentication..." );
                }

                // Methods whose name is not among the preferred ones are skipped without being
                // called.
                if (!preferredAuthMethods.isEmpty() && !preferredAuthMethods.contains(authenticator.getAuthenticationMethod()))
                    continue;
                result = authenticator.authenticate(this.context, request);
                // Only keep a result whose method matches the preferred auth methods (or any method if none is preferred)
                if (result.getAuthenticationMethod() != null && (preferredAuthMethods.contains(result.getAuthenticationMethod()) || preferredAuthMethods.isEmpty()))
                    authResults.add(result);

                // The first successful method ends the request: its response extension is applied,
                // the principal is registered and true is returned.
                if (result.isSuccessful()) {
                    LOGGER.info("Authentication successful");
                    extendResponse(response, result.getResponseExtension());
                    Principal principal = result.getPrincipal();
                    // registerNonCached only sets auth type and principal on the request; register
                    // also lets Tomcat keep the authentication for later requests.
                    if (result.shouldPreventAuthenticationCaching())
                        registerNonCached(request, principal, result.getAuthenticationMethod());
                    else
                        register(request, response, principal, result.getAuthenticationMethod(), result.getUsername(), result.getPassword());

                    long timeTaken = System.nanoTime() - timeBefore;
                    LOGGER.debug("Time taken to execute authenticate success " + timeTaken);
                    LOGGER.debug("Time taken to execute authenticate in micro success " + (timeTaken / 1000));
                    return true;
                }

                // show-stopper authentication failure
                if (result.isFailure()) {
                    LOGGER.warn("Authentication failed");
                    // Removes every Basic entry, including the seeded placeholder, so the 401
                    // carries no Basic challenge.
                    if (result.shouldSuppressBasic())
                        authResults.removeIf(r -> "Basic".equals(r.getAuthenticationMethod()));
                    // Set only here. It blocks the fallback to the next authenticator valve below.
                    anyMethodMatches = true;
                    break;
                }
            }
        } catch (LDAPConnectionNotAvailableException ldapConExc) {
            LOGGER.error(ldapConExc.LDAP_SERVICE_UNAVAILABLE, ldapConExc);
            // The status code is the exception's LDAP_SERVICE_UNAVAILABLE value.
            response.sendError(ldapConExc.LDAP_SERVICE_UNAVAILABLE, ldapConExc.getMessage());
            return false;
        } catch (AuthenticatorMethodException e) {
            // With an extension, the status is set and the body written directly; sendError would
            // let the container produce its own error page instead.
            if (e.getResponseExtension() != null) {
                response.setStatus(e.getErrorCode());
                extendResponse(response, e.getResponseExtension());
            } else
                response.sendError(e.getErrorCode(), e.getMessage());

            LOGGER.warn("Sending authentication error with error code " + e.getErrorCode(), e);

            return false;
        } catch (TooManyActiveSessionsException tmas) {
            // 503 when Tomcat refuses to create another session.
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, tmas.getMessage());

            LOGGER.warn("Sending error for too many active sessions.", tmas);

            return false;
        } catch (TooManySessionsPerUserException tmsu) {
            // 429 Too Many Requests
            response.sendError(429, tmsu.getMessage());

            LOGGER.warn("Sending error for too many requests.", tmsu);

            return false;
        } finally {
            // Runs on every exit, including the returns inside the try, so the per-thread
            // attribute never outlives the call.
            request.getServletContext().removeAttribute( threadId );
        }

        // Fallback happens only when no method gave a hard failure and the next valve is itself an
        // Authenticator. Its answer is returned as is, and no 401 is written here.
        if (!anyMethodMatches && useNextAuthenticatorValveIfNoneMatch && this.getNext() instanceof Authenticator) {
            // NOTE try higher-order valve
            return ((Authenticator) this.getNext()).authenticate(request, response);
        }

        // result is the last method's result, or null if no method ran. When Negotiate is added,
        // an empty result list stays empty, so Negotiate can be the only challenge.
        if (shouldAddNegotiateChallenge() && (result == null || !result.suppressNegotiateAuthentication())) {
            // IWA was enabled for the request so send back "WWW-Authenticate" header to request IWA authentication.
            response.addHeader("WWW-Authenticate", "Negotiate");
        } else if (authResults.isEmpty()) {
            // Ensures at least one challenge when no Negotiate header is sent.
            authResults.add(new ResultNotApplicable("Basic"));
        }

        // Fallback realm for results that carry no realm name of their own.
        String realmNameOnContext = getRealmName(this.context);
        StringBuilder value = new StringBuilder();
        // Each (method, realm) pair is kept once, in first-seen order, relying on Pair equality;
        // two results for the same method with different realms both stay.
        for (Pair<String, String> method : authResults.stream().map(r -> new Pair<>(r.getAuthenticationMethod(), r.getRealmName() == null ? realmNameOnContext : r.getRealmName())).distinct().collect(Collectors.toList())) {
            // In AADS mode Basic is always emitted, UPToken and Bearer only when
            // checkIfRealmNeedsbeAdded agrees, and every other method is dropped.
            if (APPLICATION_NAME.equalsIgnoreCase("AADS")) {
                if ((checkIfRealmNeedsbeAdded(request) && (method.getLeft().equals("UPToken") || method.getLeft().equals("Bearer"))) || (method.getLeft().equals("Basic"))) {
                    LOGGER.info("Setting the realm types" + method.getLeft());
                    if (value.length() > 0)
                        value.append(", ");
                    value.append(method.getLeft());
                    value.append(" realm=\"");
                    value.append(method.getRight());
                    // Builds e.g. Basic realm="r", Bearer realm="r" before the charset suffix.
                    value.append('\"');
                }
            } else {
                if (value.length() > 0)
                    value.append(", ");
                value.append(method.getLeft());
                value.append(" realm=\"");
                value.append(method.getRight());
                value.append('\"');
            }
        }
        if (value.length() > 0 && !SUPPRESS_RFC7617) {
            // The charset parameter is added once, at the end of the combined header value.
            value.append(", charset=\"UTF-8\"");
            response.addHeader("WWW-Authenticate", value.toString());
        }

        boolean extendedResponse = false;
        // Every result with an extension is applied in order, so several can write to the body and
        // add headers.
        for (Result nonSuccResult : authResults) {
            if (nonSuccResult != null && nonSuccResult.getResponseExtension() != null) {
                extendResponse(response, nonSuccResult.getResponseExtension());
                extendedResponse = true;
            }
        }

        // setStatus keeps any body already written by extensions; sendError lets the container
        // render its own 401 page.
        if (extendedResponse)
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        else
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);

        long timeTaken = System.nanoTime() - timeBefore;
        LOGGER.debug("Time taken to execute authenticate failed " + timeTaken);
        LOGGER.debug("Time taken to execute authenticate in mili failed " + (timeTaken / 1000));

        return false;
    }

    /**
     * Returns true on the first rule that matches. Rules: aasenabled=true; preferredAuth=Bearer;
     * an acs/resources or configurations URI with .v5 in Accept; a notification URI with .v2; a
     * webdeployment URI with .v1; any URI not ending in acs/resources with .v2. For example, an
     * acs/resources URI with only .v2 in Accept returns false.
     */
    private boolean checkIfRealmNeedsbeAdded(final Request request) {
        LOGGER.debug("The url of API " + request.getRequestURI());
        LOGGER.debug("The parameter in the  API " + request.getParameter(PARAM_PREFERRED_AUTH));
        LOGGER.debug("The parameter in the  API  for AAS enabled " + request.getParameter(AASSENABLED));
        // Parameter values are compared ignoring case.
        if (request.getParameter(AASSENABLED) != null
                && request.getParameter(AASSENABLED).equalsIgnoreCase(AASSENABLED_VALUE)) {
            LOGGER.debug("returning true because aas enabled the realms");
            return true;
        }
        if (request.getParameter(PREF_BEARER_PARAM) != null
                && request.getParameter(PREF_BEARER_PARAM).equalsIgnoreCase(PREF_BEARER_PARAM_VALUE)) {
            LOGGER.debug("returning true to add the realms");
            return true;
        } else if ((request.getRequestURI().endsWith(ACS_RESOURCE_URL1)
                || request.getRequestURI().endsWith(ACS_RESOURCE_URL2) || request.getRequestURI().endsWith(CONFIGURATIONS))
                && request.getHeader(ACCEPT) != null && request.getHeader(ACCEPT).contains(VERSION_V5)) {
            return true;
        } else if (request.getRequestURI().contains(NOTIFICATION) && request.getHeader(ACCEPT) != null
                && request.getHeader(ACCEPT).contains(VERSION_V2)) {
            return true;
        } else if (request.getRequestURI().contains(WEB_DEPLOYMENT) && request.getHeader(ACCEPT) != null
                && request.getHeader(ACCEPT).contains(VERSION_V1)) {
            return true;
        } else if (!request.getRequestURI().endsWith(ACS_RESOURCE_URL1)
                && !request.getRequestURI().endsWith(ACS_RESOURCE_URL2) && request.getHeader(ACCEPT) != null
                && request.getHeader(ACCEPT).contains(VERSION_V2)) {
            return true;
        } else {
            LOGGER.debug("returning false - to not add the realms");
            return false;
        }
    }

    /**
     * The early indexOf test is case-sensitive. Values are not URL-decoded before splitting on &
     * and =, and only the first preferredAuth pair that has a value is used.
     */
    private Collection<String> parseAndNormalizePreferredAuthMethods(String queryString) {
        if (queryString == null || queryString.indexOf(PARAM_PREFERRED_AUTH) == -1) return Collections.emptySet(); // no preferred auth parameter: all provider methods apply

        for (String query : queryString.split("&")) {
            String[] paramPair = query.split("=");
            if (paramPair.length > 1 && PARAM_PREFERRED_AUTH.equalsIgnoreCase(paramPair[0])) {
                String[] paramsArray = paramPair[1].split(",");
                // Intersects the provider's method names with the comma-separated values, trimmed
                // and compared ignoring case, and keeps the provider's spelling. E.g.
                // "preferredAuth=bearer, basic" with Basic, Bearer and UPToken gives {Basic,
                // Bearer}. If nothing matches, the set is empty, which means no filter.
                return authenticatorMethodProvider.getMethodNames().stream().filter(methodName -> Stream.of(paramsArray).anyMatch(preferredMethod -> methodName.equalsIgnoreCase(preferredMethod.trim()))).collect(Collectors.toSet());
            }
        }

        return Collections.emptySet();
    }

    /**
     * Every part of the extension is optional, and a null extension is a no-op. Headers are added
     * rather than set, so repeated calls accumulate values.
     */
    private void extendResponse(HttpServletResponse response, Result.ResponseExtension extension) throws IOException {
        if (extension == null) return;
        // Content type and encoding are set before getWriter, because the servlet API ignores a
        // character encoding set after the writer is obtained.
        if (extension.getContentType() != null) response.setContentType(extension.getContentType());
        if (extension.getEncoding() != null) response.setCharacterEncoding(extension.getEncoding());
        if (extension.getResponseText() != null) response.getWriter().println(extension.getResponseText());
        if (extension.getResponseHeaders() != null) {
            for (Map.Entry<String, String> header : extension.getResponseHeaders().entrySet())
                response.addHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * When IWA is enabled and the Authorization header starts with "negotiate " (any case), this
     * valve is bypassed and the next valve handles the request. Every other request goes through
     * normal Basic processing.
     */
    @Override
    public void invoke(final Request request, final Response response) throws IOException, ServletException {
        if (isIWAEnabled()) {
            MessageBytes authorization = request.getCoyoteRequest().getMimeHeaders().getValue("authorization");

            if (authorization != null) {
                // Converts the header to its byte form so that the ByteChunk prefix test can be
                // used.
                authorization.toBytes();
                final ByteChunk authorizationBC = authorization.getByteChunk();
                if (authorizationBC.startsWithIgnoreCase("negotiate ", 0)) {
                    LOGGER.debug("Windows authentication enabled and is requested so passing the request to the appropriate authenticator.");
                    getNext().invoke(request, response);
                    return;
                }
            } else {
                LOGGER.info("Windows authentication enabled but not requested. Will process this request.");
            }
        }

        super.invoke(request, response);
    }

    /**
     * Hook for subclasses; here the Negotiate challenge follows the IWA flag.
     */
    protected boolean shouldAddNegotiateChallenge() {
        return isIWAEnabled();
    }

    /**
     * Synchronized so that concurrent requests do not run initialisation together. Later calls
     * return the cached flag once initDone is true.
     */
    protected synchronized boolean isIWAEnabled() {
        if (initDone) {
            return isIWAEnabled;
        }

        doIWAInit();

        return isIWAEnabled;
    }

    /**
     * Scans all server configurations: any entry with IWA support turns the flag on. The first
     * such entry that also has Kerberos details updates the JAAS configuration and ends the scan.
     * The Kerberos configuration is then built from the whole list, and the IWA configuration is
     * reset if no entry enabled IWA.
     */
    private void doIWAInit() {
        List<ServerConfigParams> authServerConfigList;
        try {
            authServerConfigList = StoresHolder.getConfigurationStore().getAllServerConfigurationsWithChildBaseCtxDns();
            LOGGER.trace(authServerConfigList);

            boolean isFirstEntry = true;
            for (ServerConfigParams authServerConfig : authServerConfigList) {
                // Local variable that shadows the field; it only tests this entry.
                boolean isIWAEnabled = authServerConfig != null && authServerConfig.isIWASupport();
                if (!isIWAEnabled) {
                    continue;
                }

                this.isIWAEnabled = true;

                final AdditionalAuthParams additionalAuthParams = authServerConfig.getAdditionalAuthParams();
                final IWAConfig kerberosDetails = (additionalAuthParams == null) ? null : additionalAuthParams.getIwaConfig();

                /*
                 * Pick up the Kerberos details only for the first LDAP entry that has them.
                 */
                if (kerberosDetails != null && isFirstEntry) {
                    IWAConfigUtils.applyIWAConfigurationUpdateJaas(kerberosDetails);
                    isFirstEntry = false;
                    // Entries after the first one with Kerberos details are not examined, even for
                    // their IWA flag.
                    break;
                }
            }
            // Receives the full list, whatever the loop saw.
            IWAConfigUtils.applyIWAConfigurationBuildKrb(authServerConfigList);
            if (!this.isIWAEnabled)
                IWAConfigUtils.resetIWAConfiguration();

            initDone = true;
        } catch (IOException e) {
            LOGGER.error("Unable to write IWA configuration files, treating : ", e);
            // A file-writing failure disables IWA for the life of this valve, because initDone is
            // set.
            initDone = true;
            this.isIWAEnabled = false;
        } catch (CommonDataStoreException e) {
            LOGGER.error("Unable to determine if Windows Authentication is supported. Will assume it is disabled: ", e);
            // initDone stays false here, so the next isIWAEnabled call reads the store again.
            this.isIWAEnabled = false;
        }
    }

    /**
     * Sets only the auth type and principal on the current request and does not call the parent's
     * register.
     */
    public void registerNonCached(Request request, Principal principal, String authType) {
        request.setAuthType(authType);
        request.setUserPrincipal(principal);
    }

    public boolean isUseCachedAuthentication() {
        return useCachedAuthentication;
    }

    public void setUseCachedAuthentication(boolean useCachedAuthentication) {
        this.useCachedAuthentication = useCachedAuthentication;
    }

    public boolean isUseNextAuthenticatorValveIfNoneMatch() {
        return useNextAuthenticatorValveIfNoneMatch;
    }

    public void setUseNextAuthenticatorValveIfNoneMatch(boolean useNextAuthenticatorValveIfNoneMatch) {
        this.useNextAuthenticatorValveIfNoneMatch = useNextAuthenticatorValveIfNoneMatch;
    }

    /**
     * True whenever any Authorization header is present, whatever its scheme.
     */
    protected boolean isPreemptiveAuthPossible(Request request) {
        return request.getCoyoteRequest().getMimeHeaders().getValue("authorization") != null;
    }
}
