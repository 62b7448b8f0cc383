/*
 * Runs a user sync against the configured LDAP test directory and reads the UUID stored for one
 * email from the handle data store. It then runs the email-to-UUID load audit and checks that the
 * cache returns that same UUID.
 */
package com.jaltatia.acs.uuid.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

/** After a user sync from the local slapd, the audit puts the users' UUIDs into the cache. */
public class EmailToUUIDLoadAuditTest {

    @Test
    public void loadsTheSyncedUsersIntoTheCache() throws Exception {
        LdapTestDirectory.configure();
        new UserSyncService("ACS", StoresHolder.getConfigurationStore(), new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED)).doSync();
        String uuid = StoresHolder.getHandleDataStore().findUUIDForEmail("bob@acs.test");
        // Without a synced UUID the final comparison could pass as null against null and prove
        // nothing.
        assertNotNull(uuid);

        new EmailToUUIDLoadAudit("Email to UUID audit", null).run();

        // The key differs in case from the synced address ("Bob" against "bob"), so this passes
        // only if the cache lookup ignores that difference.
        assertEquals(uuid, EmailToUUIDCache.getInstance().findEntryInCache("Bob@acs.test"));
    }
}
