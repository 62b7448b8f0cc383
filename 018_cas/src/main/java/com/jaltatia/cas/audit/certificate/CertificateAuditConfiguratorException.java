/*
 * Checked exception from the configurator; on it CertificateAudit skips a whole run and calls no
 * auditor.
 */
package com.jaltatia.cas.audit.certificate;

/**
 * Thrown when the certificate audit settings cannot be read.
 */
public class CertificateAuditConfiguratorException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateAuditConfiguratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
