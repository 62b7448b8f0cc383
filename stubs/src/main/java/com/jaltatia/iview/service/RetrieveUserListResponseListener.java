/*
 * STAND-IN for a callback of the iView XML API client library (outside code no registry serves).
 * Written from its callers: receives each block of a user list response, or the failure.
 */
package com.jaltatia.iview.service;

import com.radvision.icm.xmlapi.sd.bindings.RetrieveUserListResponseElement;

public interface RetrieveUserListResponseListener {

    void handleRetrieveUserListResponse(RetrieveUserListResponseElement response);

    /** The request failed or its answer could not be read; the text is the raw answer (may be null). */
    void handleError(Exception e, String response);
}
