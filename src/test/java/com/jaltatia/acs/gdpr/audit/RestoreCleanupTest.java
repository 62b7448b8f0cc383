/*
 * Sets the restore-in-progress flag through GdprDAOImpl, then runs RestoreCleanup with a
 * UserSyncService, a master SingletonHolder, the cas_common_data session and a
 * DeleteInactiveUserInfo. That DeleteInactiveUserInfo reads from a dynamic-proxy store that always
 * lists one deleted user. An observer collects whatever the erase hands on. The test expects
 * exactly that user, and the flag read back false through a new GdprDAOImpl on the same keyspace.
 */
package com.jaltatia.acs.gdpr.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.acs.gdpr.usermgmt.DeleteInactiveUserInfo;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

/** After a restore the audit syncs the users, erases the deleted users' data and clears the flag. */
public class RestoreCleanupTest {

    @Test
    public void syncsErasesAndClearsTheRestoreFlag() throws Exception {
        LdapTestDirectory.configure();
        SessionFactory cas = new SessionFactory("cas_common_data");
        new GdprDAOImpl(cas).setRestoreInProgressFlag(true);
        // The user exists only in memory; it never reaches the deleted-user table, because the
        // proxy store serves it directly.
        DeletedUser restored = new DeletedUser("restored" + System.nanoTime() + "@acs.test", "dirGdpr", null, 0L);
        List<DeletedUser> erased = new ArrayList<>();
        // Every method except getDeletedUsers returns null, so writes and deletes on this store do
        // nothing. A method with a primitive return type would throw NullPointerException, since
        // the proxy cannot unbox null.
        DeletedUserStore store = (DeletedUserStore) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DeletedUserStore.class }, (proxy, method, args) ->
                        "getDeletedUsers".equals(method.getName()) ? Collections.singletonList(restored) : null);
        DeleteInactiveUserInfo info = new DeleteInactiveUserInfo(store);
        // Observers get each erased DeletedUser as arg.
        info.addObserver((o, arg) -> erased.add((DeletedUser) arg));
        SingletonHolder master = new SingletonHolder();
        master.setSingletonHolder(true);
        UserSyncService sync = new UserSyncService("ACS", StoresHolder.getConfigurationStore(), new EventCodeWrapper(
                EventCodes.LDAP_SYNC_STARTED, EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED));

        new RestoreCleanup("gdpr_restore_cleanup_audit", null, sync, master, cas, info).run();

        // List equality compares element by element, so this passes only if that same user was
        // handed on exactly once.
        assertEquals(Collections.singletonList(restored), erased);
        assertFalse(new GdprDAOImpl(cas).getRestoreInProgressFlag());
    }
}
