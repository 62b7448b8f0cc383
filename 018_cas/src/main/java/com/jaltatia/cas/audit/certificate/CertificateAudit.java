/*
 * Runs one periodic check over a list of CertificateAuditor objects, each covering one certificate
 * file or key store. Every run computes a warning date from the configured number of days and
 * passes it, with the current time, to each auditor in turn. The configurator is read on every run
 * and on every reschedule, so changed settings apply without a restart. Auditors may be added
 * while a run is in progress.
 */
package com.jaltatia.cas.audit.certificate;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Audits the certificates of the added auditors every {@code getCertificateAuditHour()} hours,
 * the first time a minute after start. A certificate expiring within the configured warning
 * period counts as about to expire.
 */
public class CertificateAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateAudit.class.getName());

    /**
     * Seconds before the first run; a missing or unparsable property gives 60.
     */
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.certificate.audit.initialDelay", 60L);

    private final CertificateAuditConfigurator configurator;
    /**
     * Copy-on-write, so addAuditor can be called from another thread while a run iterates.
     */
    private final List<CertificateAuditor> auditors = new CopyOnWriteArrayList<>();

    public CertificateAudit(AuditManager auditManager, CertificateAuditConfigurator configurator) {
        super("Certificate audit", auditManager);
        this.configurator = configurator;
    }

    public void addAuditor(CertificateAuditor auditor) {
        auditors.add(auditor);
    }

    @Override
    protected long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        // An AuditDelayException from the configurator makes the audit manager retry the
        // scheduling later instead of scheduling a run. Example: 24 hours gives 86400 seconds.
        return TimeUnit.HOURS.toSeconds(configurator.getCertificateAuditHour());
    }

    @Override
    protected void runAudit() {
        Date now = new Date();
        int warningDays;
        try {
            warningDays = configurator.getCertificateExpirationWarningPeriod();
        } catch (CertificateAuditConfiguratorException e) {
            LOGGER.logException(e, "Certificate audit skipped: ", e.getMessage());
            // No auditor is called in this run, so every certificate alarm keeps its previous
            // state.
            return;
        }
        // Example: 30 days adds 2,592,000,000 ms to now; a certificate whose validity ends before
        // that instant is reported as about to expire.
        Date warningDate = new Date(now.getTime() + TimeUnit.DAYS.toMillis(warningDays));
        for (CertificateAuditor auditor : new ArrayList<>(auditors)) {
            auditor.auditCertificate(now, warningDate);
        }
    }
}
