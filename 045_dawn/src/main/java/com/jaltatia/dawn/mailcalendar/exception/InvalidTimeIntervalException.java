package com.jaltatia.dawn.mailcalendar.exception;

/**
 * 
 * This exception indicates that time interval is invalid
 */
public class InvalidTimeIntervalException extends Exception {
    /**
     * Fixed serialization id; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 2054359778740385487L;
}
