/*
 * A checked exception of the CORS service; it carries a message and, optionally, the underlying
 * cause.
 */
package com.jaltatia.cas.cors.service;

/**
 * Thrown when a CORS configuration cannot be read, validated, saved or written to nginx.
 */
public class CorsServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public CorsServiceException(String message) {
        super(message);
    }

    public CorsServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
