/*
 * A checked exception for content-store failures, carrying a message, a cause or both.
 */
package com.jaltatia.cas.contentstore.common;

/**
 * A content could not be stored in, read from or deleted from the content store, or the store
 * cannot be reached.
 */
public class ContentStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentStoreException(String message) {
		super(message);
	}

	public ContentStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContentStoreException(Throwable cause) {
		super(cause);
	}
}
