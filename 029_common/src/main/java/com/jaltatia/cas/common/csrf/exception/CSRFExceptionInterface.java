package com.jaltatia.cas.common.csrf.exception;

import javax.ws.rs.core.Response;

/**
 * Builds the response sent when a request fails the cross-site request forgery check; each
 * application binds its own implementation so the error has the application's error format.
 */
public interface CSRFExceptionInterface {

    /**
     * @param reason why the request was refused
     * @return the response to send instead of handling the request (normally 403)
     */
    Response toCSRFErrorResponse(String reason);
}
