/*
 * Once per audit period, re-runs the contact sync for users whose contact add/update status
 * matches the value "IN_PROGRESS", then sets them to "COMPLETE". The audit framework takes the
 * wait between runs from getNextAuditDelay and does the work in runSingletonAudit. The work checks
 * service availability, reads the user ids, splits them into fixed-size batches and hands each
 * batch to PPMDrsSyncService before updating the statuses of that batch's users.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.enums.PPMSyncSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.google.common.collect.Iterables;

import java.util.Date;
import java.util.List;

public class FailedContactsSyncAudit extends AbstractSingletonAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(FailedContactsSyncAudit.class.getName());
    /**
     * Read once from a system property when the class loads, with 3600 as the default, and
     * returned unchanged as the delay before every run.
     */
    private static long FAILED_CONTACTS_SYNC_DURATION = Long.getLong("com.jaltatia.cas.application.FailedContactsSyncAudit.FailedContactsSyncDuration", 3600);

    private final PPMDrsSyncService ppmDrsSyncService;
    private final UserDAO userDao;

    public FailedContactsSyncAudit(String name, SingletonHolder singletonHolder, AuditManager auditManager, PPMDrsSyncService ppmDrsSyncService, UserDAO userDao) {
        super(name, singletonHolder, auditManager);
        this.ppmDrsSyncService = ppmDrsSyncService;
        this.userDao = userDao;
    }

    @Override
    protected long getNextAuditDelay(Date lastRunDate) throws AuditDelayException {
        LOGGER.logBuilderFinest("Setting the sync duration for Ldap Attributes to ", FAILED_CONTACTS_SYNC_DURATION);
        return FAILED_CONTACTS_SYNC_DURATION;
    }

    @Override
    protected void runSingletonAudit() {
        LOGGER.info("FailedContactsSyncAudit : Start");
        try {
            // Runs before any user is read, so any of the three caught exception types thrown here
            // ends the run with nothing synced.
            AADSUtils.checkServiceAvalabilty();
            List<Long> failedUserIds = userDao.getUserIdForFailedUser("IN_PROGRESS");
            LOGGER.logBuilderFine("Failed Users List : ", failedUserIds);

            if (!CommonUtils.isCollectionNullOrEmpty(failedUserIds)) {

                LOGGER.logBuilderInfo("FailedContactSyncAudit : Batching ", failedUserIds.size(), " users to ", Constants.PPM_SYNC_MAX_USERS, " each");
                // Gives consecutive sublists of at most PPM_SYNC_MAX_USERS ids; with 250 ids and a
                // limit of 100, the batches hold 100, 100 and 50.
                Iterable<List<Long>> batchedUserIds = Iterables.partition(failedUserIds, Constants.PPM_SYNC_MAX_USERS);
                for (List<Long> userIds : batchedUserIds) {
                    // Statuses are set to COMPLETE only after this call returns, so a failure here
                    // leaves this batch and all later batches IN_PROGRESS for the next run, while
                    // earlier batches stay COMPLETE.
                    ppmDrsSyncService.syncPpmContacts(PPMSyncSource.FAILED_CONTACT_SYNC_AUDIT, userIds, System.currentTimeMillis(), false);
                    for (Long userId : userIds) {
                        userDao.setContactAddUpdateStatus(userId, "COMPLETE");
                    }
                }
            }

        } catch (CEException | WSException | CommonDataStoreException e) {
            // A failure in any batch ends the whole run, and the remaining batches are not
            // attempted.
            LOGGER.logException(e, "Failed to complete the FailedContactSyncAudit");
        }
        LOGGER.info("FailedContactsSyncAudit : End");
    }

}
