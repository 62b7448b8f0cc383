package com.jaltatia.dawn.mailcalendar.exception;

/**
 * 
 * This exception indicates that operation to an exchange server is failed.
 * The reason could be that server is down.
 *
 */
public class ExchangeServerErrorException extends Exception {
    /**
     * Fixed serialization id; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -2173596902050556762L;
}
