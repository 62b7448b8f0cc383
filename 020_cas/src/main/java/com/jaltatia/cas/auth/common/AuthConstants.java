/*
 * Holds shared string keys for authentication: header names, the Basic scheme name, attribute
 * names, and a cookie name with the value that triggers it.
 */
package com.jaltatia.cas.auth.common;

/*
 * Utility class to hold the constants used in authentication code
 */
public final class AuthConstants {

	private AuthConstants() {
	}

	public static final String LOGIN_ERROR = "j_error_code";

	public static final String LOGIN_EXCEPTION = "j_exception";

	public static final String AUTHORIZATION_HEADER = "authorization";

	public static final String BASIC = "Basic";

	public static final String USER_AGENT = "User-Agent";
	
	public static final String SSO_CLIENT_METHOD = "SSO_CLIENT";

	/**
	 * Cookie name; BasicRealmAuthenticatorMethod acts on it only when its value equals
	 * SHOULD_PREVENT_CACHE_AUTH exactly.
	 */
	public static final String SKIP_CACHE_AUTHENTICATION="skipCacheAuthentication";
	
	public static final String SHOULD_PREVENT_CACHE_AUTH = "true";
	
	public static final String SESSION_ATTRIBUTE_SESSIONBSID =  "sessionBsid"; 
}
