/*
 * JSON-bound request body carrying one flag, newlyAdded; since it is a primitive boolean, a body
 * without the field leaves it false.
 */
package com.jaltatia.cas.certificate.revocation.service.common;

/**
 * Body of the request that asks the singleton node to run the certificate revocation audit now;
 * newlyAdded tells it that certificates were just added (so they are checked at once).
 */
public class CertRevAuditInvokeRequest {
    private boolean newlyAdded;

    public boolean isNewlyAdded() {
        return newlyAdded;
    }

    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }
}
