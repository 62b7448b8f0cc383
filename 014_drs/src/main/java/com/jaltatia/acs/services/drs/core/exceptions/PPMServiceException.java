/*
 * Checked exception thrown by PPMService implementations, such as when a data-store lookup fails,
 * carrying an optional message and cause.
 */
package com.jaltatia.acs.services.drs.core.exceptions;

public class PPMServiceException extends Exception {

	private static final long serialVersionUID = -4362710656366611814L;

	public PPMServiceException() {
		this(null, null);
	}

	public PPMServiceException(final String message) {
		this(message, null);
	}

	public PPMServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
