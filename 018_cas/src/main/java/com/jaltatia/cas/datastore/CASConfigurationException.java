/*
 * Checked exception pairing a message with the cause of a failed configuration read.
 */
package com.jaltatia.cas.datastore;

/**
 * Thrown when a configuration setting cannot be read.
 */
public class CASConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CASConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
