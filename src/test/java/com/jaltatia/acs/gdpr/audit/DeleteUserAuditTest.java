/*
 * Creates an inetOrgPerson entry in the configured test LDAP directory and runs a UserSyncService
 * sync so the user is known. It then deletes the entry and runs DeleteUserAudit with a holder set
 * to master. Order matters: the sync must see the entry, and the audit must run after the entry is
 * gone. The test expects the user's mail in the deleted-user store and still under the LDAP key of
 * the cache handle table. Matching deleted-user rows are removed during the check, so repeated
 * runs do not pile them up.
 */
package com.jaltatia.acs.gdpr.audit;

import static org.junit.Assert.assertTrue;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.junit.Test;

import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * A user removed from the directory after a sync is recorded as deleted by the audit, while the
 * synced data is kept for the GDPR cleanup.
 */
public class DeleteUserAuditTest {

    @Test
    public void recordsUsersRemovedFromTheDirectoryAndKeepsTheirData() throws Exception {
        // A base-36 nanoTime suffix gives a fresh uid on each run, so the entry, its DN and its
        // mail never meet rows left by earlier runs in the shared directory and stores.
        String uid = "gdpr" + Long.toString(System.nanoTime(), 36);
        String dn = "uid=" + uid + ",ou=people,dc=acs,dc=test";
        String mail = uid + "@acs.test";
        DirectoryService ldap = new DirectoryService(LdapTestDirectory.configure().getDirectoryConfig());
        // The true argument makes attribute ids case-insensitive within this set.
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put(new BasicAttribute("objectClass", "inetOrgPerson"));
        attrs.put("uid", uid);
        attrs.put("cn", "Gina Dee");
        attrs.put("sn", "Dee");
        attrs.put("mail", mail);
        LdapContext ctx = ldap.getInitialContext(null);
        ctx.createSubcontext(dn, attrs);
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        UserSyncService sync = new UserSyncService("ACS", store, new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED));
        sync.doSync();
        ctx.destroySubcontext(dn);
        ctx.close();

        SingletonHolder master = new SingletonHolder();
        // The audit receives a holder set to true, as on the cluster node that holds the singleton
        // role.
        master.setSingletonHolder(true);
        new DeleteUserAudit("Delete User Audit", master, null, sync, store).run();

        boolean recorded = false;
        for (DeletedUser deleted : StoresHolder.getDeletedUserStore().getDeletedUsers()) {
            // The mail is matched ignoring case, and every matching row is deleted, so the shared
            // deleted-user table is left as it was before the test.
            if (mail.equalsIgnoreCase(deleted.getValue())) {
                recorded = true;
                StoresHolder.getDeletedUserStore().deletedFromDeletedUserTable(deleted);
            }
        }
        assertTrue("recorded as deleted", recorded);
        // get("LDAP") returns null if the table has no LDAP entry, and the check then fails with a
        // NullPointerException rather than the assertion message.
        assertTrue("data kept", StoresHolder.getHandleDataStore().getEntriesFromCacheHandleTable().get("LDAP").containsKey(mail));
    }
}
