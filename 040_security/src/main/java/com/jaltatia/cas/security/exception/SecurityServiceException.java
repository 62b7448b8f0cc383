package com.jaltatia.cas.security.exception;

/**
 * This is the service exception class for Security service.
 */
public class SecurityServiceException extends Exception {

    /** Serial Version UID. */
    private static final long serialVersionUID = 7595908839356044592L;

    /**
     * Instantiates a new security service exception.
     *
     * @param message the detailed message
     * @param exception the exception thrown at lower level
     */
    public SecurityServiceException(final String message, final Throwable exception) {
        // Keeps the lower-level exception as the cause, so its stack trace is still available.
        super(message, exception);
    }

    /**
     * Instantiates a new security service exception.
     *
     * @param message the message
     */
    public SecurityServiceException(final String message) {
        // Used where there is no underlying exception, for example a null seed or salt.
        super(message);
    }

}
