package com.jaltatia.cas.common;

/**
 * Exception that is thrown when {@link DateTimeUtils#parseUtcDateFromString(String)} or
 * {@link DateTimeUtils#parseUtcDateTimeFromString(String)} fails parsing the specified date/time.
 */
public class DateTimeFormatException extends Exception {
    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new DateTimeFormatException exception with the specified detail
     * message and cause.
     *
     * @param message the detailed message
     * @param cause               the cause
     */
    public DateTimeFormatException(final String message, final Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new DateTimeFormatException exception with the specified detail
     * message.
     * The cause is null.
     *
     * @param message the detailed message
     */
    public DateTimeFormatException(final String message) {
        // Delegates with a null cause, so getCause() returns null.
        this(message, null);
    }

}
