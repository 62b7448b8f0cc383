/*
 * Checked exception for failed directory searches or unreadable results; the constructors pass
 * message and cause to Exception unchanged, and the cause-only one takes its message from the
 * cause.
 */
package com.jaltatia.cas.usersync;

/**
 * A directory (LDAP or SMGR data) could not be searched or its results not be read.
 */
public class DirectoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectoryException(String message) {
        super(message);
    }

    public DirectoryException(String message, Throwable cause) {
        super(message, cause);
    }

    public DirectoryException(Throwable cause) {
        super(cause);
    }
}
