package com.jaltatia.cas.common;

/**
 * Extends {@link RuntimeException}.<br>
 * Base class for all unchecked exceptions.
 *
 */
public abstract class CASRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Both message and cause are passed straight to RuntimeException.
	 */
	public CASRuntimeException( String message, final Throwable cause ) {
		super( message, cause );
	}
}
