/*
 * Reads every certificate in one file through the platform X.509 certificate factory and hands
 * them to the date checks of the base class.
 */
package com.jaltatia.cas.audit.certificate;

import com.jaltatia.cas.logger.Alarm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Audits the X.509 certificates of a certificate file (DER or PEM, one or more certificates).
 */
public class DERCertificateAuditor extends CertificateAuditor {

    private final String certificateFilename;

    public DERCertificateAuditor(String logString, Alarm toBeExpired, String certificateFilename) {
        super(logString, toBeExpired);
        this.certificateFilename = certificateFilename;
    }

    @Override
    protected List<X509Certificate> retrieveCertificate() throws CertificateAuditException {
        List<X509Certificate> certificates = new ArrayList<>();
        // The file is opened anew on every audit and closed by try-with-resources, so a replaced
        // file is picked up at the next run.
        try (InputStream in = new FileInputStream(certificateFilename)) {
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                // The instanceof check drops any entry that is not an X509Certificate instead of
                // failing on the cast.
                if (certificate instanceof X509Certificate) {
                    certificates.add((X509Certificate) certificate);
                }
            }
        } catch (IOException | CertificateException e) {
            // Any read or parse error becomes one CertificateAuditException, which the base class
            // logs without touching the alarm.
            throw new CertificateAuditException("Cannot read certificate file " + certificateFilename, e);
        }
        return certificates;
    }
}
