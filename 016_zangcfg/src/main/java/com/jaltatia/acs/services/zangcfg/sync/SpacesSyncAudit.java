/*
 * Runs the Spaces user sync as a scheduled daily audit. The base class gets the interval and start
 * time from getScheduleConfig, which reads them from ZangConfigDAO, and calls doSync on each run.
 * doSync hands off to SpacesSyncService unless SpacesManagementService reports view/manage, LDAP
 * sync, license assignment or Spaces sync work in progress.
 */
package com.jaltatia.acs.services.zangcfg.sync;

import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.cas.application.AuditExecutionException;
import com.jaltatia.cas.application.ScheduledDailyAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Spaces audit functionality to sync licensed users with Spaces data by
 * invoking the SpacesSyncService on a schedule.
 *
 */
public class SpacesSyncAudit
                extends
                ScheduledDailyAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesSyncAudit.class
            .getName());

    private SpacesSyncService service;
    private ZangConfigDAO spacesStore;

    public SpacesSyncAudit(SingletonHolder singletonHolder, AuditManager auditManager) {
        this(SpacesCfgServiceContext.getSpacesSyncService(),
                SpacesCfgServiceContext.getZangConfigDAO(), singletonHolder, auditManager);
    }

    /**
     * Package-private so the sync service and store can be supplied directly.
     */
    SpacesSyncAudit(SpacesSyncService spacesSyncService, ZangConfigDAO spacesStore,
            SingletonHolder singletonHolder, AuditManager auditManager) {
        super("Spaces user Synchronization Audit", singletonHolder,
                auditManager);
        this.service = spacesSyncService;
        this.spacesStore = spacesStore;
    }

    
    /**
     * Looked up from the service context on each call rather than kept in a field.
     */
    public SpacesManagementService getSpacesMgmtService() {
        return SpacesCfgServiceContext.getSpacesManagementService();
    }
    /**
     * Skips the run while any conflicting operation is in progress; if a check throws CEException,
     * the error is logged and the run is skipped too.
     */
    @Override
    protected void doSync() {
        try {
            // skip audit operations if viewManage/LDAP sync/assign license/spacesSync is in progress
            if (getSpacesMgmtService().areViewManageRecordsInProgress() || getSpacesMgmtService().isLDAPSyncInProgress() || getSpacesMgmtService().areAssignLicenseRecordsInProgress() || getSpacesMgmtService().isSpacesSyncInProgress()) {
                return;
            }

            service.doSync();
        } catch (CEException e) {
            LOGGER.logException(e,"Failed to check if any Sync/Audit running", e.getMessage());;
        }
    }

    /**
     * Converts the stored hours and milliseconds into seconds, so 24 hours becomes 86400 and 5000
     * ms becomes 5. A store failure marks the sync FAILED before throwing.
     */
    @Override
    protected SchedulingConfig getScheduleConfig() throws AuditExecutionException {
        try {
            // Scheduling interval configured in hours, but we need to pass seconds to the
            // scheduler
            long newAuditIntervalInSecs = spacesStore.getUserSyncAuditInterval() * 3600L;
            // Give the start date in seconds instead of millis
            long newStartDateInSecs = spacesStore.getUserSyncStartDate() / 1000L;
            return new SchedulingConfig(newAuditIntervalInSecs, newStartDateInSecs);
        } catch (CommonDataStoreException e) {
            SpacesCfgServiceContext.getSpacesSyncService().processSyncStatus(
                    SpacesSyncStatus.FAILED);
            throw new AuditExecutionException(
                    "Spaces synchronization failed while retrieving sync parameters", e);
        }
    }

}
