/*
 * Checks rescheduleAcsLdapSync against ACSLdapSyncComponentHolder. With no audit set, it must
 * answer 304. Once an ACSLDAPSyncAudit is scheduled on a CommonAuditManager and both are placed in
 * the holder, it must answer 200 and leave a run pending. Cancelling that run makes the next call
 * answer 304 again.
 */
package com.jaltatia.acs.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.usersync.EventCodeWrapper;

/** The ACS LDAP sync audit, scheduled as ACSServiceFactory does, is rescheduled through its resource. */
public class ACSLDAPSyncResourceTest {

    @Test
    public void reschedulesTheScheduledAuditOnly() {
        ACSLDAPSyncResource resource = new ACSLDAPSyncResource();
        // Clearing the audit first gives the 304 case whatever the holder held before.
        ACSLdapSyncComponentHolder.getInstance().setAcsLdapSyncAudit(null);
        assertEquals(304, resource.rescheduleAcsLdapSync().getStatus());

        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // A one-thread scheduled pool; the audit's runs are queued on it.
        CommonAuditManager auditManager = new CommonAuditManager(new ScheduledThreadPoolExecutor(1));
        ACSLDAPSyncAudit audit = new ACSLDAPSyncAudit(new ACSGroupUserSyncService("ACS", store, new EventCodeWrapper(
                EventCodes.LDAP_SYNC_STARTED, EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED,
                EventCodes.SMGR_SYNC_ENDED)), store, new SingletonHolder(), auditManager);
        // The audit gets its first scheduled run here, as it would at startup, before the holder
        // learns about it.
        auditManager.addAndSchedule(audit);
        ACSLdapSyncComponentHolder.getInstance().setAcsAuditManager(auditManager);
        ACSLdapSyncComponentHolder.getInstance().setAcsLdapSyncAudit(audit);

        assertEquals(200, resource.rescheduleAcsLdapSync().getStatus());
        // The assertion expects cancel to find a pending run, which shows the 200 call scheduled
        // one; once it is cancelled, nothing is pending, so the next call answers 304.
        assertTrue("a run is pending again", auditManager.cancel(audit));
        assertEquals(304, resource.rescheduleAcsLdapSync().getStatus());
    }
}
