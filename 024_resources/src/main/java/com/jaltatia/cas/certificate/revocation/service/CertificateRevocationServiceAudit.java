/*
 * Schedules the certificate revocation checks through the singleton-audit base class. The
 * overridden hooks supply the first delay, each following delay and the work of one run, which is
 * handed to the injected verification service. Both delays are read from system properties once,
 * when the class loads, so changing them needs a restart. A store read failure is logged and the
 * run ends normally, leaving the next run to the schedule.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

/**
 * Runs the certificate revocation checks on the singleton node every
 * {@code com.jaltatia.cas.certrevocation.auditInterval} seconds (default one hour).
 */
public class CertificateRevocationServiceAudit extends AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateRevocationServiceAudit.class.getName());
    /**
     * Long.getLong falls back to 3600 when the property is unset or is not a valid long.
     */
    private static final long INTERVAL = Long.getLong("com.jaltatia.cas.certrevocation.auditInterval", 3600L);
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.cas.certrevocation.initialDelay", 120L);

    private final CertificateRevocationVerificationService service;

    public CertificateRevocationServiceAudit(SingletonHolder singletonHolder, AuditManager auditManager,
            CertificateRevocationVerificationService service) {
        super("Certificate revocation audit", singletonHolder, auditManager);
        this.service = service;
    }

    @Override
    protected long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }

    @Override
    protected long getNextAuditDelay(Date date) {
        return INTERVAL;
    }

    @Override
    protected void runSingletonAudit() {
        try {
            // The returned enabled flag is ignored here; a disabled configuration simply makes the
            // run do nothing.
            service.verifyCertificateRevocation();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read the certificate revocation configuration");
        }
    }
}
