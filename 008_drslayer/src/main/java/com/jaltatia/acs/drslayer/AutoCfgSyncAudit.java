/*
 * Periodic audit that, on each run, checks that the service reports ready and then hands the DAO
 * to the shared in-memory DRS storage for a sync. The first run waits a fixed delay taken from a
 * system property. Each later delay is read from the storage's current interval, so a
 * setTimeInterval call on that storage changes the gap before the next run.
 */
package com.jaltatia.acs.drslayer;

import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * This class is the real task that runs specified time interval.
 */
public class AutoCfgSyncAudit extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(AutoCfgSyncAudit.class.getName());

    /**
     * Read once at class load from the system property, and 1 when it is unset.
     */
    private static final long INITIAL_DELAY = Long.getLong("com.jaltatia.acs.drslayer.AutoCfgSyncAudit.initialDelay", 1l);

    private final DrsStorageInMemory storage;
    private final AutoCfgDrsDAO drsDAO;

    /**
     * Constructor.
     *
     * @param auditManager - Audit Manager instance
     */
    public AutoCfgSyncAudit(DrsStorageInMemory storage, AutoCfgDrsDAO drsDAO,
                            AuditManager auditManager) {
        super("Auto Cfg Sync Audit", auditManager);

        this.storage = storage;
        this.drsDAO = drsDAO;
    }

    @Override
    protected long getInitialDelay(Date temp) throws AuditDelayException {
        return INITIAL_DELAY;
    }

    @Override
    protected long getNextAuditDelay(Date temp) throws AuditDelayException {
        long timeInterval = storage.getTimeInterval();
        LOGGER.logBuilderInfo("Delay to schedule Auto Cfg sync interval is ", timeInterval);
        return timeInterval;
    }

    @Override
    protected void runAudit() {
        LOGGER.info("Running DRS Auto Cfg Sync Audit");

        try {
            // When this readiness check throws WSException, storage.sync is not reached, so that
            // run does no sync and only logs the error.
            AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
            storage.sync(drsDAO);
        } catch (WSException e) {
            LOGGER.logException(e, "Datastore error while synchronizing users from SMGR: ", e);
        }
    }

}
