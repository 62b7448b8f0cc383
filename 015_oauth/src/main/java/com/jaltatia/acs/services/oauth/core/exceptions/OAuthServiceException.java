/*
 * Checked exception, so callers must catch or declare it. The two-argument form keeps the
 * underlying failure as the cause, so it appears in stack traces.
 */
package com.jaltatia.acs.services.oauth.core.exceptions;

/**
 * Failure of the OAuth proxy or of the OAuth self-test: a missing client setting, an unreachable
 * identity provider or a store error.
 */
public class OAuthServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public OAuthServiceException(String message) {
		super(message);
	}

	public OAuthServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
