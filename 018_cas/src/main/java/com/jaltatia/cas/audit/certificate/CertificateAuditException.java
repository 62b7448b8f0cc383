/*
 * Base of the expired and to-be-expired exceptions; auditCertificate tells a failing certificate
 * from a store that cannot be read by where it catches this type.
 */
package com.jaltatia.cas.audit.certificate;

/**
 * Thrown when the certificates of a store or file cannot be read, or fail the audit.
 */
public class CertificateAuditException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateAuditException(String message) {
        super(message);
    }

    public CertificateAuditException(String message, Throwable cause) {
        super(message, cause);
    }
}
