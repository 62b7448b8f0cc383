/*
 * Scheduled audit that, on each singleton run, calls the contact grabber's timeout callback once
 * and logs any exception instead of letting it escape. The base class drives it: runSingletonAudit
 * does the work, getNextAuditDelay supplies the fixed WATCHER_DELAY wait, and the clock is given
 * in whole seconds.
 */
package com.jaltatia.acs.datamining.boostrap;

import com.jaltatia.acs.datamining.grabber.EWSContactDataGrabber;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * DataMiningAudit class auditor done on recurrent basis to Grab Data
 * 
 */
public class DataMiningAudit extends AbstractSingletonAudit {

    private final EWSContactDataGrabber ewsContactDataGrabber;
    final static int WATCHER_DELAY = 60;
    final static long HOUR_IN_MILLISECONDS = 60 * 60 * 1000; //milliSeconds
    private static final Logger LOGGER = LoggerManager.getLogger(DataMiningAudit.class.getName());

    public DataMiningAudit(EWSContactDataGrabber ewsContactDataGrabber, SingletonHolder singletonHolder,
            AuditManager auditManager) {
        super("DataMining Audit", singletonHolder, auditManager);
        this.ewsContactDataGrabber = ewsContactDataGrabber;
    }

    protected void runAudit() {
    }

    /**
     * The inner catch handles failures of the grab itself. The returned response, including its
     * timer flag, is ignored here.
     */
    public void runSingletonAudit() {

        try {
            LOGGER.info("Starting to DataMining  from  auditor");
            try {
                ewsContactDataGrabber.onTimeOut();
            } catch (Exception e) {
                LOGGER.logException(e, "Datastore error while DataMining: ", e.getMessage());
            }
        } catch (Exception e) {
            LOGGER.logException(e, "Error retrieving or changing audit configuration parameters: ", e.getMessage());
        }
    }

    @Override
    protected long getNextAuditDelay(Date lastRunTime) throws AuditDelayException {

        LOGGER.info("Getting the delay to schedule smgr interval");
        // The last run time is not consulted, so every run is followed by the same delay.
        return WATCHER_DELAY;
    }

    @Override
    protected long getCurrentSystemTimeInSecs() {
        // Integer division truncates, so 5,999 ms gives 5 s.
        return System.currentTimeMillis() / 1000;
    }

}
