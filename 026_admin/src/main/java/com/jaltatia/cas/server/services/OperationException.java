/*
 * A checked exception for a failed management bean invocation, carrying a message and, optionally,
 * the underlying cause.
 */
package com.jaltatia.cas.server.services;

/**
 * Thrown when a management bean operation cannot be invoked.
 */
public class OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
