/*
 * Extends the base login service with security-event logging and SSO teardown around login, logoff
 * and session expiry, working on the current thread's request and response. logoff and
 * sessionExpired both log first, then call terminateSSO, and only then defer to the superclass.
 * The static helpers serve the login form: recordLoginFailure logs a failed attempt and increments
 * the stored failure count. mapHttpErrorToMessage turns the error code saved in the session into
 * text, and reads and resets that same stored count. Failures of the data store are logged and
 * never thrown to callers.
 */
package com.jaltatia.cas.oamp.server;

import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.ac.server.LoginServiceImpl;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.realm.SsoUserRoles;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.ems.mgmt.quantum.SessionManager;
import com.jaltatia.ems.mgmt.quantum.SsoUtils;
import com.jaltatia.ems.mgmt.smgr.client.common.utils.JmxUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CasLoginService extends LoginServiceImpl {

	private static final long serialVersionUID = 1L;

	/**
	 * Compared by equality in mapHttpErrorToMessage, so the lockout message appears only when the
	 * stored count is exactly 4, after which the count is reset to zero.
	 */
	private static final int FAIL_LOGIN_ATTEPMT = 4;

	private static final Logger LOGGER = LoggerManager.getLogger(CasLoginService.class.getName());

	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();

	/**
	 * Request header read to report the client address in log lines and in the security event
	 * actor.
	 */
	private static final String REMOTE_ADDR_HEADER = "remote-addr";

	/**
	 * Shared static helpers, one instance for all requests, so they must hold no per-request
	 * state.
	 */
	private static final AuthorizationService AUTH = new AuthorizationService();

	private static final LoginServiceImpl LOGIN_SERVICE = new LoginServiceImpl();

	private static final SsoUtils SSO_UTILS = new SsoUtils();

	@Override
	public void logoff() {
		LOGGER.logBuilderInfo("User logged off: ", this.getThreadLocalRequest().getRemoteUser());
		// The security event is written only for users with a non-empty role; the plain info log
		// above is always written.
		String role = AUTH.getUsersRole(this.getThreadLocalRequest());
		if (!CommonUtils.isStringNullOrEmpty(role)) {
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ADMIN_LOGGED_OFF,
					this.getThreadLocalRequest().getRemoteUser() + " (" + role + ")", null, null, null, null, null));
		}
		terminateSSO();
		super.logoff();
	}

	@Override
	public void sessionExpired() {
		LOGGER.logBuilderInfo("Admin session expired: ", this.getThreadLocalRequest().getRemoteUser());
		SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ADMIN_SESSION_EXPIRED,
				this.getThreadLocalRequest().getRemoteUser(), null, null, null, null, null));
		terminateSSO();
		super.sessionExpired();
	}

	/**
	 * Does nothing without an SSO cookie. Otherwise it expires the SSO id, ends the matching
	 * session through the JMX SessionManager bean, and then expires all SSO cookies. A failure to
	 * reach the bean is only logged, so the cookies are still expired.
	 */
	private void terminateSSO() {
		Cookie ssoCookie = SSO_UTILS.getSsoCookie(this.getThreadLocalRequest());
		if (ssoCookie != null) {
			SsoUserRoles.ssoIdExpired(ssoCookie.getValue());
			try {
				SessionManager sessionManager = (SessionManager) JmxUtils.getInstance().getBean(SessionManager.class);
				if (sessionManager != null) {
					sessionManager.terminateSession(ssoCookie.getValue());
				}
			} catch (Exception e) {
				LOGGER.logException(e, "get session manager terminate session");
			}
			SSO_UTILS.expireAllSsoCookies(this.getThreadLocalRequest(), this.getThreadLocalResponse());
		}
	}

	@Override
	public String loggedInUser() {
		LOGGER.logBuilderInfo("User logged in: ", this.getThreadLocalRequest().getRemoteUser(), " from ",
				getThreadLocalRequest().getHeader(REMOTE_ADDR_HEADER));
		String actor = getThreadLocalRequest().getRemoteUser() + ":" + getThreadLocalRequest().getHeader(REMOTE_ADDR_HEADER);
		String role = AUTH.getUsersRole(this.getThreadLocalRequest());
		if (!CommonUtils.isStringNullOrEmpty(role)) {
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SUCCESSFUL_LOGIN, actor + " (" + role + ")", null, null,
					null, null, null));
		}
		return super.loggedInUser();
	}

	/**
	 * Source and cause go into the security event. The database count is updated only for a
	 * non-empty user, so blank submissions are logged but never counted.
	 */
	public static void recordLoginFailure(String user, String source, String cause) {
		String actor = user + ":" + source;
		SECURITY_LOGGER
				.logEvent(new LogEvent(EventCodes.FAILED_ADMIN_LOGIN, actor, null, null, null, null, cause));
		LOGGER.logBuilderInfo("Invalid login attempt: ", user, " from ", source);
		if (!CommonUtils.isStringNullOrEmpty(user)) {
			try {
				LoginServiceImpl.saveFailedLoginAttemptsInDatabase(user);
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Unable to save failed login attempt for user ", user);
			}
		} else {
			LOGGER.logBuilderFine("Not recording login attempt with no username.");
		}
	}

	public static String mapHttpErrorToMessage(HttpServletRequest request) {
		// Passing false reads an existing session without creating one; with no session the
		// message stays "Unknown Error".
		HttpSession session = request.getSession(false);
		String errorMsg = "Unknown Error";

		if (session != null) {
			Object errCodeObject = session.getAttribute("j_error_code");
			if (errCodeObject instanceof Integer) {
				Integer errorCode = (Integer) errCodeObject;
				switch (errorCode) {
				case HttpServletResponse.SC_UNAUTHORIZED:
					errorMsg = "Invalid username or password. Please try again.";
					break;
				case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
					errorMsg = "Service Unavailable";
					break;
				case HttpServletResponse.SC_INTERNAL_SERVER_ERROR:
					errorMsg = "Internal Server Error. More details are available in OAMP log.";
					break;
				// Codes not listed fall through to a generic message; for example 403 gives
				// "Unknown Error: 403", with the stored exception's message appended in
				// parentheses when one is present.
				default:
					errorMsg += ": " + errorCode;
					Object exceptionObject = session.getAttribute("j_exception");
					if (exceptionObject instanceof Throwable) {
						errorMsg += " (" + ((Throwable) exceptionObject).getMessage() + ")";
					}
				}
			}
		}

		LOGGER.logBuilderFinest("Before Reaches to Fail Login atmpt");

		try {
			// This runs even when there is no session, and it looks up the count by the submitted
			// username parameter.
			int failedLoginAttempts = LoginServiceImpl.getFailedLoginAttemptsFromDatabase(request.getParameter("j_username"));

			LOGGER.logBuilderFinest("Before Reaches to Fail Login atmpt",failedLoginAttempts);
			// Reaching the limit replaces whatever error text was chosen above and resets the
			// stored count, so the next failure starts counting from zero again.
			if(FAIL_LOGIN_ATTEPMT == failedLoginAttempts){
				errorMsg = "Too many invalid login attempts. Please try after ";
				LOGGER.logBuilderFinest("Too many times enterd wrong username or password for :",request.getParameter("j_username"));
				LoginServiceImpl.saveSetFailedLoginAttemptsToZero(request.getParameter("j_username"));
			}
		} catch (CommonDataStoreException e) {
			// If the lookup fails, the error-code message chosen above is returned unchanged.
			LOGGER.logBuilderFine("Error while getting failedloginattempts for User: ", request.getParameter("j_username"), e);
		}

		return errorMsg;
	}
}
