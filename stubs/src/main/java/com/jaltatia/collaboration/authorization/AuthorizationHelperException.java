// Stand-in for the collaboration authorization library (not in any registry).
package com.jaltatia.collaboration.authorization;

public class AuthorizationHelperException extends Exception {
    private static final long serialVersionUID = 1L;

    public AuthorizationHelperException(String message, Throwable cause) {
        super(message, cause);
    }
}
