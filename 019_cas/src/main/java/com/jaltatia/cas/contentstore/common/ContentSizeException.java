/*
 * Signals a content size problem as a ContentStoreException, so any handler catching
 * ContentStoreException also catches it.
 */
package com.jaltatia.cas.contentstore.common;

public class ContentSizeException extends
		com.jaltatia.cas.contentstore.common.ContentStoreException {

	private static final long serialVersionUID = 1L;

	public ContentSizeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ContentSizeException(String message) {
		super(message);
	}	
}
