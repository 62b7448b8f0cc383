/*
 * Base of the per-store certificate checks: a subclass supplies the certificates, and
 * auditCertificate tests the dates of each one and drives one alarm. Every failing certificate
 * raises the alarm again with its own message, and only a run in which every certificate passes
 * clears it. A run that cannot read the certificates logs and returns without touching the alarm.
 * The alarm may be null, in which case failures are only logged.
 */
package com.jaltatia.cas.audit.certificate;

import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

/**
 * Audits the certificates of one store or file, named by its log string. By default a
 * certificate that has expired or expires within the warning period raises the to-be-expired
 * alarm, which is cleared when every certificate passes.
 */
public abstract class CertificateAuditor {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateAuditor.class.getName());

    private final String logString;
    private final Alarm toBeExpired;

    protected CertificateAuditor(String logString, Alarm toBeExpired) {
        this.logString = logString;
        this.toBeExpired = toBeExpired;
    }

    public String getLogString() {
        return logString;
    }

    /** The certificates to audit. */
    protected abstract List<X509Certificate> retrieveCertificate() throws CertificateAuditException;

    /**
     * Passes when the certificate is valid at {@code currentDate} and still valid at
     * {@code expirationWarningDate}.
     */
    protected void testCertificateDate(X509Certificate certificate, Date currentDate, Date expirationWarningDate)
            throws CertificateGotExpiredException, CertificateToBeExpiredException {
        try {
            // The first check is against now, so a certificate whose validity has not started yet
            // is also reported as got-expired.
            certificate.checkValidity(currentDate);
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            throw new CertificateGotExpiredException("Certificate " + certificate.getSubjectX500Principal().getName()
                    + " is not valid on " + currentDate + " (valid " + certificate.getNotBefore() + " to "
                    + certificate.getNotAfter() + ")");
        }
        try {
            // For a certificate valid now, this fails when notAfter lies before the warning date:
            // one ending in 10 days with a 30-day period throws CertificateToBeExpiredException.
            certificate.checkValidity(expirationWarningDate);
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            throw new CertificateToBeExpiredException("Certificate " + certificate.getSubjectX500Principal().getName()
                    + " expires on " + certificate.getNotAfter());
        }
    }

    /** Audits every certificate; see the class comment. */
    public void auditCertificate(Date currentDate, Date expirationWarningDate) {
        boolean failed = false;
        try {
            for (X509Certificate certificate : retrieveCertificate()) {
                try {
                    testCertificateDate(certificate, currentDate, expirationWarningDate);
                } catch (CertificateAuditException e) {
                    failed = true;
                    LOGGER.logBuilderWarn("Certificate ", logString, " failed audit: ", e.getMessage());
                    if (toBeExpired != null) {
                        toBeExpired.raise(e, e.getMessage());
                    }
                }
            }
        } catch (CertificateAuditException e) {
            LOGGER.logException(e, "Certificate ", logString, " failed audit: ", e.getMessage());
            return;
        }
        // An empty certificate list also leaves failed false and clears the alarm.
        if (!failed && toBeExpired != null) {
            toBeExpired.clear("Clear certificate to_be_expired alarm");
        }
    }
}
