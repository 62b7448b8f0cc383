/*
 * Checked exception for a log level read or change that cannot be done, with a message and
 * optionally its cause.
 */
package com.jaltatia.cas.management.logging;

/**
 * A log level could not be read or set.
 */
public class LogConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogConfigurationException(String message) {
		super(message);
	}

	public LogConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
