package com.jaltatia.cas.auth.result;

import java.security.Principal;
import java.util.Map;

/**
 * The base defaults are neither success nor failure: no principal or credentials, nothing
 * suppressed, and caching allowed. Subclasses override only what differs.
 */
public abstract class Result
{
	/**
	 * Subclass constructors set these, because the base class has none that take them; the getters
	 * return them unchanged.
	 */
	protected String authenticationMethod = null;
	protected String realmName = null;

	/** Whether this result represents a valid authentication. */
	public boolean isSuccessful()
	{
		return false;
	}

	/** Whether this result represents a failed authentication. */
	public boolean isFailure()
	{
		return false;
	}

	/** Returns the principal that represents the authenticated user. */
	public Principal getPrincipal()
	{
		return null;
	}

	/** Returns the username of the authenticated user. */
	public String getUsername()
	{
		return null;
	}

	/** Returns the password of the authenticated user. */
	public String getPassword()
	{
		return null;
	}

	/** Whether basic authentication challenges should be suppressed. */
	public boolean shouldSuppressBasic()
	{
		return false;
	}

	/** The particular authentication method used. */
	public String getAuthenticationMethod()
	{
		return authenticationMethod;
	}

	/** Returns the realm name. */
	public String getRealmName()
	{
		return realmName;
	}

	/** Whether Negotiate authentication should be suppressed. */
	public boolean suppressNegotiateAuthentication()
	{
		return false;
	}

	/** Indicates whether the authentication should not be cached. */
	public boolean shouldPreventAuthenticationCaching()
	{
		return false;
	}

	/**
	 * Null means the response gets no extra headers or body.
	 */
	public ResponseExtension getResponseExtension()
	{
		return null;
	}

	public static class ResponseExtension
	{
		/**
		 * The constructor stores the map reference as given, so later changes to that map show
		 * through getResponseHeaders().
		 */
		private final Map<String, String> responseHeaders;
		private final String responseText;
		private final String encoding;
		private final String contentType;

		public ResponseExtension(final Map<String, String> responseHeaders, final String responseText, final String encoding, final String contentType)
		{
			this.responseHeaders = responseHeaders;
			this.responseText = responseText;
			this.encoding = encoding;
			this.contentType = contentType;
		}

		public Map<String, String> getResponseHeaders() {
			return responseHeaders;
		}

		public String getResponseText() {
			return responseText;
		}

		public String getEncoding() {
			return encoding;
		}

		public String getContentType() {
			return contentType;
		}
	}
}
