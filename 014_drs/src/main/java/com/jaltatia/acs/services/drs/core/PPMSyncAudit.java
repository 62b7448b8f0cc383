/*
 * Scheduled, orchestrated singleton audit that syncs PPM DRS users: each run first checks AADS
 * readiness, then delegates to the injected PPMDrsSyncService. Scheduling comes from
 * getNextAuditDelay, which returns a fixed, property-configurable value, and prerequisites never
 * block a run.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AbstractOrchestratedSingletonAudit;
import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.drs.core.exceptions.DRSSyncException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

public class PPMSyncAudit extends AbstractOrchestratedSingletonAudit{
    
    private final PPMDrsSyncService ppmSyncService;
    
    public static final String NAME = "PPM Sync Audit";
    
    /**
     * Read once at class load from the system property, falling back to 120 when the property is
     * absent or not an integer.
     */
    final static int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.ppmsync.watcherdelay", 120);
    
    /**
     * 60 * 60 * 1000 = 3,600,000; the L suffixes keep the arithmetic in long.
     */
    final static long HOUR_IN_MILLISECONDS = 60L * 60L * 1000L;
    
    private static final Logger LOGGER = LoggerManager.getLogger(PPMSyncAudit.class.getName());


    public PPMSyncAudit( PPMDrsSyncService ppmSyncService,
            final SingletonHolder singletonHolder,
            final CommonAuditManager auditManager,
            final AuditOrchestrator auditOrchestrator) {
        super(NAME, singletonHolder, auditManager, auditOrchestrator);

        this.ppmSyncService = ppmSyncService;

    }
    
    @Override
    public void runSingletonAudit() {
        LOGGER.info("Starting to Run PPM  sync from  auditor");
        LOGGER.info("Checking AADS DRS status");
        // A WSException from the readiness check skips the sync for this run. Only WSException and
        // DRSSyncException are caught, so other runtime exceptions leave this method.
        try {
			AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
			ppmSyncService.syncPPMDRSUsers();
		} catch (DRSSyncException | WSException e ) {
			LOGGER.error("Datastore error while synchronizing users from SMGR: ", e);
		}
    }

    /**
    * 
    * @return delay
    */
    protected long getNextAuditDelay(final Date arg0) throws AuditDelayException {
    	LOGGER.info("Getting the delay to schedule smgr interval");
		return WATCHER_DELAY;
    }
    
    @Override
    protected long getCurrentSystemTimeInSecs(){
        // Integer division truncates, e.g. 1,700,000,999 ms becomes 1,700,000 s.
        return System.currentTimeMillis() / 1000L;
    }
    
    @Override
    public String getIdentity() {
        return getName();
    }
    
    @Override
	protected boolean validateAndRunPrerequisites(){
		return true;
	}
  
}
