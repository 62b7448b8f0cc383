package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.quantum.SsoToken;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;
import com.jaltatia.security.iam.JaltatiaPrincipal;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.http.Cookie;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.FormAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * The Class SmgrSsoAuthenticatorMethod.
 */

public class SmgrSsoAuthenticatorMethod extends FormAuthenticator implements AuthenticatorMethod {

    /** The Constant LOGGER. */
    private static final Log LOGGER = LogFactory.getLog(SmgrSsoAuthenticatorMethod.class);

    private static final String SSO_CLIENT_METHOD = "SSO_CLIENT";
    
    private static final String FORM = "FORM";

    /** The Constant JSESSIONIDSSO. */
    private static final String JSESSIONID_COOKIE_NAME = "JSESSIONIDSSO";

    /**
     * Session attribute marking a session as SSO authenticated.
     */
    private static final String SESSION_SSO_AUTHENTICATED = "SessionSsoAuthenticated";
    
    /**
     * This map is used to clean the sso no longer valid when the session expiry.
     */
    private static final ConcurrentMap<String,SessionExpiryCleanupTask> JSESSIONID_EXPIRYTASK_MAP = new ConcurrentHashMap<>();

    /** The Timer. */
    private static final Timer EXPIRY_TIMER = new Timer();

    /**
     * A relatively short expiry time.
     */
    private static final long SHORT_EXPIRY_TIME = 60000L;

    /**
     * A relatively long expiry time for sessions that do have an associated JsessionID.
     */
    private static final long LONG_EXPIRY_TIME = 86400000L;

    /**
     * The Class SessionExpiryCleanupTask.
     */
    private static final class SessionExpiryCleanupTask extends TimerTask {

        /** The Constant jsessionId. */
        private final String jsessionId;

        private final String ssoId;

        /**
         * Instantiates a new session expiry cleanup task.
         *
         * @param sessionid the sessionid
         * @param ssoid the sso token id
         */
        SessionExpiryCleanupTask(final String sessionid, final String ssoid) {
            this.jsessionId = sessionid;
            this.ssoId = ssoid;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run() {
            LOGGER.debug("Cleanup for expired SSO session");
            JSESSIONID_EXPIRYTASK_MAP.remove(jsessionId);
        }
    }

    /** The Session manager. */
    private SessionManager sessionManager;

    /**
     * This method should perform authentication for the current request. It must return a Result.
     * 
     * @param context
     *            - the context this authenticator method applies to
     * @param request
     *            - the request, can access/modify the session
     * @return return a result object
     * @throws AuthenticatorMethodException
     *             if a problem occurs while trying to authenticate
     */
    @Override
    public Result authenticate(Context context, Request request) throws AuthenticatorMethodException {

        boolean isAuthenticated = null != request.getPrincipal();
        String authType = request.getAuthType();
        try {
            // Any other auth type skips SSO entirely and yields not-applicable.
            if(authType==null || authType.equals(SSO_CLIENT_METHOD) || authType.equals(FORM)) {
                LOGGER.debug("Performing SMGR SSO authentication for " + request.getRequestURI());
    
                // A null token makes getName() below throw, which the catch turns into
                // not-applicable.
                final SsoToken accountContextFromRequest =
                    getSessionManager().getAccountContextFromRequest(request.getRequest());
    
                // The SSO token id is passed to the realm as the credential for the account name.
                Principal principal =
                    context.getRealm().authenticate(accountContextFromRequest.getName(),
                        accountContextFromRequest.getSsoTokenId());
                // Creates a session if none exists. The note is stored before the SSO check, so it
                // is set even when authenticateSso returns false.
                Session session = request.getSessionInternal(true);
                principal = resetPrincipalUserName(principal);
                session.setNote(SSO_CLIENT_METHOD, principal);
    
    
                final boolean isSsoAuthenticated =
                    authenticateSso(request, accountContextFromRequest, principal);
                if (isSsoAuthenticated) {
                    LOGGER.debug("User is SSO authenticated.");
                    // Uses the principal state captured on entry, so only a request that was
                    // unauthenticated when it arrived gets the marker.
                    if (!isAuthenticated) {
                    // mark the session as SSO authenticated
                        request.getSession().setAttribute(SESSION_SSO_AUTHENTICATED, Boolean.TRUE);     
                    }
                    
                    return new ResultSuccess(principal,accountContextFromRequest.getName(),accountContextFromRequest.getSsoTokenId(),SSO_CLIENT_METHOD);
                }
            }
        }
        catch (Exception e) {
            // Every failure, including not obtaining the session manager, becomes not-applicable,
            // so the next method in the chain can run.
            LOGGER.warn("Can not authenticate using SSO: " + e);
        }
        return ResultNotApplicable.getInstance(SSO_CLIENT_METHOD);

    }

    /**
     * Authenticate sso.
     *
     * @param request
     *            the request
     * @param accountContextFromRequest
     *            the account context from request
     * @param principal
     *            the principal
     * @return true, if successful
     */
    private boolean authenticateSso(final Request request, final SsoToken accountContextFromRequest, Principal principal) {
        boolean isAuthenticated = false;
        try {
            if (null!= accountContextFromRequest) {
                if (null != principal) {
                    // SMGR authentication performed successfully
                    final String jsessionId = getJsessionId(request);
                    // containsKey is only a fast path; putIfAbsent below settles concurrent logins
                    // so exactly one task is scheduled per cookie value.
                    if (jsessionId != null && !JSESSIONID_EXPIRYTASK_MAP.containsKey(jsessionId)) {
                        SessionExpiryCleanupTask newTask = new SessionExpiryCleanupTask(jsessionId, accountContextFromRequest.getSsoTokenId());
                        SessionExpiryCleanupTask oldTask = JSESSIONID_EXPIRYTASK_MAP.putIfAbsent(jsessionId, newTask);
                        if (oldTask == null) {
                            // One-shot task after 86,400,000 ms (24 h); later requests with the
                            // same cookie do not push this back. Once it runs, the next login
                            // schedules a new one.
                            EXPIRY_TIMER.schedule(newTask, LONG_EXPIRY_TIME);
                        }
                    }
                    // Success does not depend on the cookie; without JSESSIONIDSSO only the expiry
                    // tracking is skipped.
                    isAuthenticated = true;
    
                    LOGGER.trace("authenticateSso authentication performed successfully");
                }
                else {
                    LOGGER.warn("authenticateSso authentication failed");
                }
            }
        } catch (Exception e) {
            LOGGER.trace("Can not authenticate using SSO: " + e);
            LOGGER.warn("Can not authenticate using SSO: " + e.getMessage());
        }

        return isAuthenticated;
    }

    /**
     * Gets the jsessionid.
     *
     * @param request the request
     * @return the jsession id
     */
    private String getJsessionId(final Request request) {
        String cookieSessionId = null;
        final Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Case-sensitive name match; the first matching cookie wins.
                if (cookie.getName().equals(JSESSIONID_COOKIE_NAME)) {
                    cookieSessionId = cookie.getValue();
                    break;
                }
            }
        }

        return cookieSessionId;
    }


    /**
     * Reset principal user name.
     *
     * @param principal the principal
     * @return the principal
     */
    private Principal resetPrincipalUserName(Principal principal) {
        // use the JaltatiaPrincipal's user name as the principal name
        if (principal instanceof GenericPrincipal) {
            final Principal userPrincipal = ((GenericPrincipal) principal).getUserPrincipal();
            if (userPrincipal instanceof JaltatiaPrincipal) {
                // Renames the principal to the JaltatiaPrincipal username, keeping its roles and user
                // principal, with no password. Any other principal is returned unchanged.
                return new GenericPrincipal(((JaltatiaPrincipal) userPrincipal).getUsername(),
                    null, Arrays.asList(((GenericPrincipal) principal).getRoles()), userPrincipal);
            }
        }
        return principal;
    }

    /**
     * Gets the session manager.
     *
     * @return the session manager
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private synchronized SessionManager getSessionManager() throws IOException {
        // Synchronized so the lookup runs at most once per instance once it succeeds. A failed
        // lookup leaves the field null, so the next call tries again.
        if (null == sessionManager) {
            try {
                sessionManager = (SessionManager) JmxUtils.getInstance().getBean(SessionManager.class);
            }
            catch (Exception e) {
                throw new IOException(e);
            }
        }
        return sessionManager;
    }
}
