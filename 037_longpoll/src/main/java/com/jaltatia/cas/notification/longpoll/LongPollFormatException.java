package com.jaltatia.cas.notification.longpoll;

/**
 * This exception is thrown when an error is detected w/ respect to the format of the long poll request.
 * 
 */
public class LongPollFormatException extends Exception {
    /**
     * The error kind lets callers choose a response without parsing the message: a non-integer or
     * repeated header, versus a number outside the accepted range.
     */
    public enum LongPollError {
        INVALID_TIMEOUT_HEADER, TIMEOUT_OUT_OF_RANGE
    }

    private static final long serialVersionUID = 1L;
    private final LongPollError error;

    public LongPollFormatException(LongPollError error, String message, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public LongPollFormatException(LongPollError error, String message) {
        this(error, message, null);
    }

    public LongPollError getError() {
        return error;
    }
}
