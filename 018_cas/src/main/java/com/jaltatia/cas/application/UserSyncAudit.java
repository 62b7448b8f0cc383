package com.jaltatia.cas.application;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * This class represents the user synchronization audit.
 *
 */
public class UserSyncAudit extends ScheduledDailyAudit {
    private final UserSyncService userSyncService;
    private final ConfigurationStore configurationStore;


    /**
     * Instantiates a new user sync audit. Senders of this constructor provide
     * {@link SingletonHolder} instance as a parameter.
     * @param syncService
     *            user synchronization service instance
     * @param configStore
     *            configurations store instance
     * @param singletonHolder
     *            {@link SingletonHolder} instance
     * @param auditManager
     *            {@link AuditManager} instance
     */
    public UserSyncAudit(UserSyncService syncService,
                         ConfigurationStore configStore,
                         SingletonHolder singletonHolder,
                         AuditManager auditManager) {
        super("User Synchronization Audit", singletonHolder, auditManager);
        this.userSyncService = syncService;
        this.configurationStore = configStore;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.cas.application.ScheduledDailyAudit#doSync()
     */
    @Override
    protected void doSync() {
        userSyncService.doSync();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jaltatia.cas.application.ScheduledDailyAudit#getScheduleConfig()
     */
    @Override
    protected SchedulingConfig getScheduleConfig() throws AuditExecutionException {

        SchedulingConfig nextRunConfig;
        try {
            // The cast makes the hours-to-seconds multiplication run in long arithmetic, so 24
            // hours gives 86400 seconds.
            long newAuditIntervalInSecs = (long) configurationStore.getUserSyncAuditInterval() * 60 * 60;
            // The stored start date is in milliseconds and integer division drops the remainder,
            // so 1500 ms becomes 1 second.
            long newStartDateInSecs = configurationStore.getUserSyncStartDate() / 1000;
            nextRunConfig = new SchedulingConfig(newAuditIntervalInSecs, newStartDateInSecs);
        } catch (CommonDataStoreException e) {
            // The sync status is marked FAILED before the exception is thrown, so a configuration
            // read error is recorded as a failed sync.
            userSyncService.processSyncStatus(UserSyncStatus.FAILED);
            throw new AuditExecutionException("User synchronization failed retrieving user sync parameters", e);
        }
        return nextRunConfig;
    }
}
