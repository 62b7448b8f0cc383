/*
 * STAND-IN for the exception of the iView XML API client library (outside code no registry serves).
 * Written from its callers: thrown when a request to iView cannot be sent or answered.
 */
package com.radvision.iview.xmlservice.client.exception;

public class IViewException extends Exception {

    private static final long serialVersionUID = 1L;

    public IViewException(String message) {
        super(message);
    }

    public IViewException(String message, Throwable cause) {
        super(message, cause);
    }
}
