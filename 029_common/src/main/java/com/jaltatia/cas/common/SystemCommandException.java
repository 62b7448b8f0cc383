/*
 * Checked exception, so callers must catch or declare it; the two-argument form keeps the
 * underlying exception as cause.
 */
package com.jaltatia.cas.common;

/**
 * A system command could not be run or gave a result that cannot be used.
 */
public class SystemCommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public SystemCommandException(String message) {
        super(message);
    }

    public SystemCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
