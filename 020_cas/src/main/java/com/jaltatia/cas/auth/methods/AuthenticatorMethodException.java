/*
 * Checked exception that carries an HTTP status code and an optional Result.ResponseExtension
 * alongside the usual message and cause.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;

public class AuthenticatorMethodException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	private final Result.ResponseExtension responseExtension;

	/**
	 * Delegates with a null extension, so getResponseExtension returns null for exceptions built
	 * this way.
	 */
	public AuthenticatorMethodException(int errorCode, String message, Throwable cause) {
		this(errorCode, message, cause, null);
	}

	public AuthenticatorMethodException(int errorCode, String message, Throwable cause,
			Result.ResponseExtension extension) {
		super(message, cause);
		this.errorCode = errorCode;
		this.responseExtension = extension;
	}

	public Result.ResponseExtension getResponseExtension() {
		return responseExtension;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
