/*
 * Thrown by testCertificateDate when the certificate fails its validity check at the current date.
 */
package com.jaltatia.cas.audit.certificate;

/**
 * A certificate has expired (or is not valid yet).
 */
public class CertificateGotExpiredException extends CertificateAuditException {

    private static final long serialVersionUID = 1L;

    public CertificateGotExpiredException(String message) {
        super(message);
    }
}
