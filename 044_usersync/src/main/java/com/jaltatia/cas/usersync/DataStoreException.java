/*
 * Checked exception for user-sync storage failures; both constructors hand the message, and the
 * cause where given, straight to Exception.
 */
package com.jaltatia.cas.usersync;

/**
 * The user-sync data (caches, staging data, sync times) could not be read or written.
 */
public class DataStoreException extends Exception {
    private static final long serialVersionUID = 1L;

    public DataStoreException(String message) {
        super(message);
    }

    public DataStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
