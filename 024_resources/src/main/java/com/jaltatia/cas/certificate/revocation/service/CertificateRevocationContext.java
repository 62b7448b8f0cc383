/*
 * Holds one process-wide context with a settable authentication token, and one verification
 * service created when the class loads. Every caller of the static service getter reaches the same
 * service and therefore the same list of registered checks.
 */
package com.jaltatia.cas.certificate.revocation.service;

/**
 * State shared by the certificate revocation checks: the verification service and the token this
 * node uses towards the other cluster nodes.
 */
public final class CertificateRevocationContext {

    private static final CertificateRevocationContext INSTANCE = new CertificateRevocationContext();
    private static final CertificateRevocationVerificationService VERIFICATION_SERVICE =
            new CertificateRevocationVerificationService();

    /**
     * Null until setAuthenticationToken is first called; volatile, so a token set on one thread is
     * seen by readers on other threads without locking.
     */
    private volatile String authenticationToken;

    private CertificateRevocationContext() {
    }

    public static CertificateRevocationContext getInstance() {
        return INSTANCE;
    }

    /** The verification service shared by the revocation audit and the audit resource. */
    public static CertificateRevocationVerificationService getCertificateRevocationVerificationService() {
        return VERIFICATION_SERVICE;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }
}
