/*
 * Clears the restore-in-progress flag kept through GdprDAO once a post-restore user sync has
 * finished. executeGDPRRestoreCleanup reads the flag. If it is set and no user sync is running, it
 * hands a task to ThreadManager. That task forces a sync, checks the last sync status in the
 * configuration store, runs executeCleanup on success, and always resets the flag at the end. The
 * restoreFlag field is shared by the calling thread and the worker task.
 */
package com.jaltatia.acs.core.gdpr;

import com.jaltatia.acs.datalayer.dao.GdprDAO;
import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * Performs GDPR Restore related cleanup
 */
public class RestoreCleanupForGDPR {
    /**
     * Last flag value read from the DAO. It keeps its previous value when a read fails, and
     * executeCleanup checks it again on the worker thread.
     */
    private boolean restoreFlag = false;
    private SessionFactory sessionFactory;
    private GdprDAO gdprDao;
    private UserSyncService userSyncService;

    /**
     * Replaces the GdprDAOImpl built in the constructor, so it must be called before
     * executeGDPRRestoreCleanup to take effect.
     */
    public void setGdprDao(GdprDAO gdprDao) {
        this.gdprDao = gdprDao;
    }

    private static final Logger LOGGER = LoggerManager.getLogger(RestoreCleanupForGDPR.class.getName());

    /**
     * Instantiates a new RestoreCleanupForGDPR instance.
     *
     * @param casSessionFactory the casSessionFactory used for initializing gdpr dao impl
     * @param userSyncService the service used to run the user sync before cleanup
     */
    public RestoreCleanupForGDPR(SessionFactory casSessionFactory, UserSyncService userSyncService) {
        this.sessionFactory = casSessionFactory;
        gdprDao = new GdprDAOImpl(casSessionFactory);
        this.userSyncService = userSyncService;
    }

    /**
     * Executes GDPR Restore related cleanup
     */
    public void executeGDPRRestoreCleanup() {
        try {
            // The flag value in the store decides whether the sync and cleanup run at all.
            restoreFlag = gdprDao.getRestoreInProgressFlag();
            LOGGER.logBuilderInfo("Value of restoreFlag before GDPR cleanup ==", restoreFlag);
        } catch (CommonDataStoreException e1) {
            LOGGER.logException(e1, "Could not fetch restoreFlag for GDPR restore cleaup", e1);
            // If the flag cannot be read, it is cleared in the store so the same failing state is
            // not carried forward.
            updateRestoreFlag();
        }

        if (restoreFlag) {
            // When a sync is already running nothing is scheduled and the stored flag stays set,
            // so a later call can try again.
            if (!userSyncService.isUserSyncInProgress()) {
                // The sync and cleanup run asynchronously, so this method returns before they
                // finish.
                ThreadManager.getInstance().executeRunnable(new Runnable() {
                    public void run() {
                        ConfigurationStore confStore = StoresHolder.getConfigurationStore();
                        try {
                            userSyncService.doSync();
                            LOGGER.info("Completed Force Ldap Sync for GDPR Restore Cleanup");
                            // doSync finishing does not mean it worked. Success is judged by a
                            // case-insensitive match of the recorded last-sync status against
                            // SUCCESSFUL.
                            if (UserSyncStatus.SUCCESSFUL.name().equalsIgnoreCase(confStore.getUserLastSyncStatus())) {
                                executeCleanup();
                            } else {
                                LOGGER.error("Ldap Sync failed for GDPR Restore Cleanup, please re run force ldap from admin GUI");
                            }
                        } catch (CommonDataStoreException | CEException e) {
                            LOGGER.logException(e, "Exception in GDPR Restore cleanup");
                        } finally {
                            // The flag is cleared whether the sync succeeded, failed or threw, so
                            // one restore triggers at most one cleanup attempt.
                            updateRestoreFlag();
                        }
                    }
                });
            }
        }
    }

    /**
     * Errors from the DAO are logged and swallowed here, so callers never see a failure to clear
     * the flag.
     */
    private void updateRestoreFlag() {
        try {
            gdprDao.setRestoreInProgressFlag(false);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Could not Set the Restore Flag to false after GDPR Restore Cleanup ");
        }
        LOGGER.info("Set restore Flag to false after GDPR Restore Cleanup");
    }

    /**
     * Runs the cleanup after a successful sync; currently it only logs completion.
     *
     * @throws CEException
     */
    private void executeCleanup() throws CEException {
        // Uses the field read by the caller thread rather than re-reading the store.
        if (restoreFlag) {
            LOGGER.info("Executed Inactive User Cleanup for GDPR Restore");
        }
    }
}
