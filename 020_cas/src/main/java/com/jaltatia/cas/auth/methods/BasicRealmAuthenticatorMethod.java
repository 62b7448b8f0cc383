/*
 * Authenticates a request from its HTTP Basic Authorization header against the context's realm.
 * Decoding the header yields a username and password; a missing or unparseable header gives a
 * not-applicable result instead of an error. A non-null principal becomes a success, optionally
 * flagged by a cookie. Otherwise handleFailedAuthentication inspects the exception left in a
 * thread-local store and either throws a status-bearing AuthenticatorMethodException or lets
 * authenticate return not-applicable.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.CasBasicCredentials;
import com.jaltatia.cas.auth.common.AuthConstants;
import com.jaltatia.cas.auth.common.AuthUtils;
import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.common.LDAPConnectionNotAvailableException;
import com.jaltatia.cas.realm.CasBasicAuthenticator;
import com.jaltatia.cas.realm.ThreadLocalAuthExceptionStore;

import java.security.Principal;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;
import org.apache.tomcat.util.buf.MessageBytes;
import org.apache.tomcat.util.http.MimeHeaders;

/**
 * HTTP Basic authentication against the realm of the context.
 */
public class BasicRealmAuthenticatorMethod implements AuthenticatorMethod { 

	private static final Log LOGGER = LogFactory.getLog(BasicRealmAuthenticatorMethod.class);

	private final UserAgentMatcher userAgentMatcher;

	public BasicRealmAuthenticatorMethod() {
		this(new UserAgentMatcher());
	}

	protected BasicRealmAuthenticatorMethod(UserAgentMatcher userAgentPatternMatcher) {
		this.userAgentMatcher = userAgentPatternMatcher;
	}

	@Override
	public Result authenticate(Context context, Request request) throws AuthenticatorMethodException {
		MimeHeaders headers = request.getCoyoteRequest().getMimeHeaders();
		MessageBytes authorization = headers.getValue(AuthConstants.AUTHORIZATION_HEADER);

		if (authorization == null) {
			return ResultNotApplicable.getInstance(AuthConstants.BASIC);
		}
		// Converts the header value to byte form so that getByteChunk below returns the raw
		// encoded credentials.
		authorization.toBytes();

		String username;
		String password;
		// Unless SUPPRESS_RFC7617 is set, the credentials charset is chosen
		// from the User-Agent header
		if (!CasBasicAuthenticator.SUPPRESS_RFC7617) {
			try {
				CasBasicCredentials credentials = new CasBasicCredentials(authorization.getByteChunk(),
						userAgentMatcher.getCharsetForUserAgent(headers.getHeader(AuthConstants.USER_AGENT)));
				username = credentials.getUsername();
				password = credentials.getPassword();
			} catch (IllegalArgumentException e) {
				LOGGER.trace("Unable to recognize authorization method ", e);
				// A parse failure is treated as a header for some other scheme, not as a failed
				// login.
				return ResultNotApplicable.getInstance(AuthConstants.BASIC);
			}
		} else {
			try {
				// With RFC 7617 handling suppressed, the header's own charset is used for
				// decoding.
				CasBasicAuthenticator.TomcatBasicCredentials credentials = new CasBasicAuthenticator.TomcatBasicCredentials(
						authorization.getByteChunk(), authorization.getCharset());
				username = credentials.getUsername();
				password = credentials.getPassword();
			} catch (IllegalArgumentException e) {
				LOGGER.trace("Unable to recognize authorization method ", e);
				return ResultNotApplicable.getInstance(AuthConstants.BASIC);
			}
		}
		LOGGER.warn("Now calling actual");
		try {
			// A null principal falls through to handleFailedAuthentication, which reads any cause
			// left in ThreadLocalAuthExceptionStore.
			Principal principal = context.getRealm().authenticate(username, password);
			LOGGER.debug("casJNDIRealm proncipal  Afterreturn in BasicRelm : ---");
			if (principal != null) {
				String shouldPreventCacheAuth = null;

				if (request.getCookies() != null) {
					Cookie[] cookies = request.getCookies();
					// The first cookie named skipCacheAuthentication wins, and later duplicates
					// are ignored.
					for (int iter = 0; iter < cookies.length; iter++) {
						if (AuthConstants.SKIP_CACHE_AUTHENTICATION.equals(cookies[iter].getName())) {
							shouldPreventCacheAuth = cookies[iter].getValue();
							break;
						}
					}
				}
				LOGGER.debug("BrowserSession shouldPreventCacheAuth " + shouldPreventCacheAuth);
				// Only the exact value "true" selects the success constructor with the extra true
				// flag; a missing cookie or any other value uses the plain one.
				if (AuthConstants.SHOULD_PREVENT_CACHE_AUTH.equals(shouldPreventCacheAuth)) {
					return new ResultSuccess(principal, username, password, AuthConstants.BASIC, true);
				} else {
					return new ResultSuccess(principal, username, password, AuthConstants.BASIC);
				}
			}
		} catch (LDAPConnectionNotAvailableException e) {
			throw e;
		}
		handleFailedAuthentication(username);
		return ResultNotApplicable.getInstance(AuthConstants.BASIC);
	}

	private void handleFailedAuthentication(String username) throws AuthenticatorMethodException {
		// The stored throwable decides the outcome; when there is none, the failure is an ordinary
		// credential mismatch.
		Throwable t = ThreadLocalAuthExceptionStore.getException();
		if (t != null) {
			LOGGER.error("Authentication failed for username : " + username);
			LOGGER.debug("Exception stack trace: ", t);
			int errorCode = AuthUtils.mapCauseToHttpErrors(t);

			// Worked cases: a FailedLoginException wrapping a CommunicationException maps to 503
			// and is thrown. One wrapping an AuthenticationException, or one with no cause, maps
			// to 401 and is not thrown, so authenticate returns not-applicable.
			if (errorCode != HttpServletResponse.SC_UNAUTHORIZED) {
				Throwable mappedException = AuthUtils.getMappableException(t);
				// The message comes from the unwrapped cause, while the full original throwable is
				// kept as the exception's cause.
				throw new AuthenticatorMethodException(errorCode,
						mappedException != null ? mappedException.getMessage() : null, t);
			}
		} else {
			LOGGER.debug(
					"no specific exception for the authentication failure. Will assume that user could not be authenticated.");
		}
	}
}
