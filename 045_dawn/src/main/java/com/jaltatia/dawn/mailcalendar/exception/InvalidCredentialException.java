package com.jaltatia.dawn.mailcalendar.exception;

/**
 * 
 * This exception indicates that operation to an exchange server is failed.
 * The reason could be that credentials used to establish a session are invalid.
 * 
 */
public class InvalidCredentialException extends Exception {
    /**
     * Fixed serialization id; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -2173596902050556762L;
}
