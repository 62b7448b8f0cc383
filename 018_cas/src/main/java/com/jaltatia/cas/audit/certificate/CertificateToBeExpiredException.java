/*
 * Thrown by testCertificateDate when the certificate is valid now but not at the warning date.
 */
package com.jaltatia.cas.audit.certificate;

/**
 * A certificate expires within the warning period.
 */
public class CertificateToBeExpiredException extends CertificateAuditException {

    private static final long serialVersionUID = 1L;

    public CertificateToBeExpiredException(String message) {
        super(message);
    }
}
