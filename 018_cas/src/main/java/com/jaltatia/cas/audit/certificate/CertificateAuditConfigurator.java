package com.jaltatia.cas.audit.certificate;

import com.jaltatia.cas.audit.AuditDelayException;

/**
 * Settings of the certificate audit.
 */
public interface CertificateAuditConfigurator {

    /** Days before expiry from which a certificate is reported as about to expire. */
    int getCertificateExpirationWarningPeriod() throws CertificateAuditConfiguratorException;

    /** Hours between two certificate audits. */
    int getCertificateAuditHour() throws AuditDelayException;
}
