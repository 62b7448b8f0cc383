/*
 * Sets the restore-in-progress flag in the cas_common_data store and the last sync status to
 * NOT_STARTED. It then runs the GDPR restore cleanup with a user sync service built over the
 * configured test directory and the four sync event codes. The test waits for the flag to clear
 * and expects the sync status to read SUCCESSFUL.
 */
package com.jaltatia.acs.core.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * After a restore (flag set in Cassandra) the startup cleanup runs a forced user sync from the
 * local slapd and clears the flag.
 */
public class RestoreCleanupForGDPRTest {

    @Test
    public void restoreFlagTriggersUserSyncAndIsCleared() throws Exception {
        LdapTestDirectory.configure();
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        SessionFactory casSessionFactory = new SessionFactory("cas_common_data");
        GdprDAOImpl gdpr = new GdprDAOImpl(casSessionFactory);
        gdpr.setRestoreInProgressFlag(true);
        // The status is reset first, so SUCCESSFUL can come only from the sync the cleanup starts.
        store.setUserLastSyncStatus(com.jaltatia.cas.common.UserSyncStatus.NOT_STARTED);
        UserSyncService sync = new UserSyncService("ACS", store, new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED));

        new RestoreCleanupForGDPR(casSessionFactory, sync).executeGDPRRestoreCleanup();

        // The wait is at most 600 checks 100 ms apart, about 60 seconds, and ends as soon as the
        // flag reads false. If time runs out, the assertion below fails.
        for (int i = 0; i < 600 && gdpr.getRestoreInProgressFlag(); i++) {
            Thread.sleep(100);
        }
        assertFalse(gdpr.getRestoreInProgressFlag());
        assertEquals("SUCCESSFUL", store.getUserLastSyncStatus());
    }
}
