/*
 * Checked exception for a DRS sync failure, built from an optional message and an optional cause,
 * both of which may be null.
 */
package com.jaltatia.acs.services.drs.core.exceptions;

public class DRSSyncException extends Exception {

	private static final long serialVersionUID = 6285866906951041227L;

	public DRSSyncException() {
		this(null, null);
	}

	public DRSSyncException(final String message) {
		this(message, null);
	}

	public DRSSyncException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
