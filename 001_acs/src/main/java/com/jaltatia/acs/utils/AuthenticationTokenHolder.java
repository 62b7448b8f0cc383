/*
 * A random UUID string generated once when the class initializes and returned unchanged
 * afterwards; each JVM start yields a new token.
 */
package com.jaltatia.acs.utils;

import java.util.UUID;

/**
 * The server-to-server authentication token of this ACS process: made once per process, its hash
 * is published with this node's cluster entry and peers present the token itself.
 */
public final class AuthenticationTokenHolder {

	private static final String AUTH_TOKEN = UUID.randomUUID().toString();

	private AuthenticationTokenHolder() {
	}

	public static String getAuthToken() {
		return AUTH_TOKEN;
	}
}
