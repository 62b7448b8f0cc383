/*
 * Integration tests for the DRS sync jobs, run against live PostgreSQL (through
 * ConnectionPoolImpl) and two Cassandra sessions: the acs keyspace and the user store. Before each
 * test, two users are created in all three stores and in UserDAO with the REPAIR status, and the
 * PPM service is called once so the userstore_1_2 keyspace exists. After each test, the AADS flags
 * are restored and the rows of both users are deleted. Each test seeds PPM contacts through the
 * contact helper, runs one audit or service call, and checks the persons, contacts and status rows
 * left behind.
 */
package com.jaltatia.acs.services.drs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.PPMSyncSource;
import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.acs.services.drs.utils.CriticalAuditsOrchestratorHolder;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.drs.dao.connection.ConnectionPoolImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/**
 * The DRS jobs of the PPM contact sync and contact integrity path, each made as the DRS bootstrap
 * makes it, on two users whose PPM contacts are in their Session Managers' user store (Cassandra,
 * found through the System Manager tables in PostgreSQL): the PPM sync audit, the failed contact
 * sync retry, the nightly sync, the integrity check of failed users and the community move.
 */
public class PPMDrsSyncServiceTest {

    /**
     * CS1 is even, because an even offset is added to an even base, so CS2 = CS1 + 1 is odd and
     * can never equal another run's CS1. For example, offset 12345 gives CS1 930024690 and CS2
     * 930024691.
     */
    private static final long CS1 = 930000000L + ThreadLocalRandom.current().nextInt(1000000) * 2L;
    private static final long CS2 = CS1 + 1;
    /**
     * The acs user ids are the CS ids plus 5000000000, beyond the int range, so a user's two ids
     * never coincide. CS1 930024690 gives USER1 5930024690.
     */
    private static final long USER1 = CS1 + 5000000000L;
    private static final long USER2 = CS2 + 5000000000L;
    /**
     * Logins are derived from the CS ids, so each run's aads_user rows are distinct.
     */
    private static final String LOGIN1 = "ppm" + CS1 + "@sm.test";
    private static final String LOGIN2 = "ppm" + CS2 + "@sm.test";

    private Session acs;
    private Session ustore;
    private boolean smAssociation;
    private boolean openLdap;

    @Before
    public void makeUsers() throws Exception {
        // Set before any SessionFactory below is built.
        System.setProperty("com.jaltatia.ustore.ssl.enabled", "false");
        SchemaUpgrader.applyAll(new SessionFactory());
        // The contact merge reads the directory configuration.
        LdapTestDirectory.configure();
        acs = new SessionFactory("acs").getSession();
        ustore = new SessionFactory().getSession();
        // Both flags are saved here and put back in removeUsers; the tests run with both switched
        // on.
        smAssociation = AADSServiceFlags.isSmAadsAssociationFlag();
        openLdap = AADSServiceFlags.isOpenLdapConnectionStatusFlag();
        AADSServiceFlags.setSmAadsAssociationFlag(true);
        AADSServiceFlags.setOpenLdapConnectionStatusFlag(true);
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        // Each row holds the login, CS id and acs user id of one user. aads_user is keyed by login
        // and CS id, and user_mapping links the CS id to the user id.
        for (Object[] u : new Object[][] { { LOGIN1, CS1, USER1 }, { LOGIN2, CS2, USER2 } }) {
            sql("INSERT INTO aads_user (loginname, csuserid, givenname, surname) VALUES (?, ?, 'Ppm', 'Owner')", u[0], u[1]);
            // Session Managers 1 and 2 serve both users, so their PPM contacts are in userstore_1_2.
            sql("INSERT INTO aads_user_comm_profile (loginname, primaryasmid, secondaryasmid) VALUES (?, 1, 2)", u[0]);
            acs.execute("INSERT INTO user_mapping (cs_user_id, user_id) VALUES (?, ?)", u[1], u[2]);
            User user = new User();
            user.setUserID((Long) u[2]);
            user.setEmail("owner" + u[1] + "@acs.test");
            user.setSmProfile(true);
            // lastDrsSyncTime holds either a sync time or a PPMSyncStatus value; both users start
            // at REPAIR.
            user.setLastDrsSyncTime(PPMSyncStatus.REPAIR.getValue());
            userDAO.saveUser(user, true);
        }
        // The users' user store keyspace (userstore_1_2) is made on first use.
        PPMServiceFactory.getPPMService().getPPMContacts(java.util.Arrays.asList(USER1, USER2));
    }

    @After
    public void removeUsers() throws Exception {
        AADSServiceFlags.setSmAadsAssociationFlag(smAssociation);
        AADSServiceFlags.setOpenLdapConnectionStatusFlag(openLdap);
        sql("DELETE FROM aads_user WHERE loginname IN (?, ?)", LOGIN1, LOGIN2);
        for (long cs : new long[] { CS1, CS2 }) {
            acs.execute("DELETE FROM user_mapping WHERE cs_user_id = ?", cs);
            // Both user store tables are cleared per CS id, since the tests insert contact_list
            // rows and contacts there.
            ustore.execute("DELETE FROM userstore_1_2.contacts WHERE csuserid = ?", cs);
            ustore.execute("DELETE FROM userstore_1_2.contact_list WHERE csuserid = ?", cs);
        }
        PersonDAO personDAO = (PersonDAO) AcsContext.getBean("personDAO");
        // The acs rows are cleared per user id, including the status tables that the sync and
        // integrity audits write.
        for (long user : new long[] { USER1, USER2 }) {
            personDAO.delete(personDAO.getPersonIdsByUserId(user));
            acs.execute("DELETE FROM users WHERE user_id = ?", user);
            acs.execute("DELETE FROM faulty_user_status WHERE user_id = ?", user);
            acs.execute("DELETE FROM user_data_integrity_status WHERE user_id = ?", user);
            acs.execute("DELETE FROM contacts WHERE user_id = ?", user);
        }
    }

    @Test
    public void syncStoresBothUsersContactsAndRemovesOneDeletedOnThePpmSide() throws Exception {
        PPMDrsSyncService service = (PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService");
        PPMSyncAudit audit = new PPMSyncAudit(service, new SingletonHolder(), new CommonAuditManager(),
                CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator());
        ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");

        ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", CS1, new Date());
        ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", CS2, new Date());
        // User 1 gets two PPM contacts and user 2 gets one, so the counts below show that each
        // user's contacts are stored under that user only.
        contact(CS1, "a1", "Ann", "ann" + CS1 + "@example.com");
        contact(CS1, "a2", "Bob", "bob" + CS1 + "@example.com");
        contact(CS2, "b1", "Cid", "cid" + CS2 + "@example.com");

        audit.runSingletonAudit();

        Set<Long> contacts1 = contactDAO.getExistingPersonIdsFromUserId(USER1);
        assertEquals(2, contacts1.size());
        assertEquals(1, contactDAO.getExistingPersonIdsFromUserId(USER2).size());
        // The version row is keyed by the owner email set in makeUsers, and the version is stored
        // as text, hence the parseLong.
        Row version = acs.execute("SELECT version FROM contact_version WHERE user_email = ?", "owner" + CS1 + "@acs.test").one();
        assertNotNull(version);
        assertTrue(Long.parseLong(version.getString("version")) > 0);
        assertTrue(((UserDAO) AcsContext.getBean("userDAO")).get(USER1).getLastDrsSyncTime() > 0);

        // Bob is deleted on the PPM side; DRS reports the user as changed.
        ustore.execute("DELETE FROM userstore_1_2.contacts WHERE csuserid = ? AND contactid = 'a2'", CS1);
        // The short pause makes PostgreSQL's now() later than the first run, so the second audit
        // sees user 1 as changed since its last sync.
        Thread.sleep(5);
        sql("UPDATE aads_user SET lastupdatedtime = now() WHERE loginname = ?", LOGIN1);

        audit.runSingletonAudit();

        Set<Long> left = contactDAO.getExistingPersonIdsFromUserId(USER1);
        assertEquals(1, left.size());
        // The remaining person is one of the first run's ids, so Ann was kept in place rather than
        // stored again under a new id.
        assertTrue(contacts1.containsAll(left));
        assertTrue(contactDAO.getContact(USER1, left.iterator().next()).getJsonContact().contains("Ann"));
        // User 2 was not reported as changed, so its contact stays as it was.
        assertEquals(1, contactDAO.getExistingPersonIdsFromUserId(USER2).size());
    }

    @Test
    public void aUserThePpmSourceDoesNotAnswerForIsMarkedFailed() throws Exception {
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        // User 2 loses its communication profile: no Session Manager serves it any more.
        sql("DELETE FROM aads_user_comm_profile WHERE loginname = ?", LOGIN2);

        ((PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService")).syncPpmContacts(PPMSyncSource.PPM_SYNC_AUDIT,
                java.util.Collections.singletonList(USER2), System.currentTimeMillis(), false);

        // The FAILED status is written into lastDrsSyncTime itself, and getFailedUsers returns a
        // map whose values are user ids.
        assertEquals(PPMSyncStatus.FAILED.getValue(), userDAO.get(USER2).getLastDrsSyncTime());
        assertTrue(userDAO.getFailedUsers().containsValue(USER2));
    }

    @Test
    public void failedContactSyncAuditRetriesTheUsersLeftInProgress() throws Exception {
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", CS1, new Date());
        contact(CS1, "a1", "Ann", "ann" + CS1 + "@example.com");
        // IN_PROGRESS marks an unfinished contact add or update. The audit syncs the users in that
        // state and moves them to COMPLETE.
        userDAO.setContactAddUpdateStatus(USER1, "IN_PROGRESS");

        new FailedContactsSyncAudit("Failed Contact Sync Audit", new SingletonHolder(), new CommonAuditManager(),
                (PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService"), userDAO).runSingletonAudit();

        assertEquals(1, ((ContactDAO) AcsContext.getBean("contactDAO")).getExistingPersonIdsFromUserId(USER1).size());
        assertFalse(userDAO.getUserIdForFailedUser("IN_PROGRESS").contains(USER1));
        assertTrue(userDAO.getUserIdForFailedUser("COMPLETE").contains(USER1));
    }

    @Test
    public void nightlySyncMarksTheUserWhoseContactsChangedOnTheSessionManagerForRepair() throws Exception {
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        // All stored times lie one minute in the past, so the Session Manager change made below is
        // newer than both users' last sync.
        long synced = System.currentTimeMillis() - 60000;
        for (long[] u : new long[][] { { CS1, USER1 }, { CS2, USER2 } }) {
            ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", u[0], new Date(synced));
            User user = userDAO.get(u[1]);
            user.setLastDrsSyncTime(synced);
            user.setLastUpdatedTimeOnSm(synced);
            userDAO.saveUser(user, false);
        }
        // The audit's own last run is set one second before that; after the run it must be at
        // least the start time taken below.
        userDAO.setLastSyncTime(synced - 1000);
        // User 1 edits a contact in its client: its contact list version changes on the SM.
        ustore.execute("UPDATE userstore_1_2.contact_list SET lastupdated = ? WHERE csuserid = ?", new Date(), CS1);
        long start = System.currentTimeMillis();

        new NightlySyncAuditAADS("AADS Nightly Sync Audit", new SingletonHolder(), new CommonAuditManager())
                .runSingletonAudit();

        // Only user 1's contact_list time is now newer than its lastUpdatedTimeOnSm, so only user
        // 1 is set to REPAIR. User 2 keeps the synced time unchanged.
        assertEquals(PPMSyncStatus.REPAIR.getValue(), userDAO.get(USER1).getLastDrsSyncTime());
        assertEquals(synced, userDAO.get(USER2).getLastDrsSyncTime());
        assertTrue(userDAO.getLastSyncTime() >= start);
    }

    @Test
    public void ammNightlySyncIsDueAtTheNightlyHourAsTheAadsOne() throws Exception {
        Date now = new Date();
        // Both delays are computed from the same instant. The longs are compared as doubles within
        // a delta of 2.
        long amm = new NigthlySyncAuditAMM("AMM Nightly Sync Audit", new SingletonHolder(), new CommonAuditManager())
                .getNextAuditDelay(now);
        long aads = new NightlySyncAuditAADS("AADS Nightly Sync Audit", new SingletonHolder(), new CommonAuditManager())
                .getNextAuditDelay(now);
        assertEquals(aads, amm, 2);
    }

    @Test
    public void integrityCheckOfAFailedUserFindsAndRepairsItsBrokenPersonIndex() throws Exception {
        UserDAO userDAO = (UserDAO) AcsContext.getBean("userDAO");
        ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");
        PPMDrsSyncService service = (PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService");
        String ann = "ann" + CS1 + "@example.com";
        ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", CS1, new Date());
        contact(CS1, "a1", "Ann", ann);
        service.syncPpmContacts(PPMSyncSource.PPM_SYNC_AUDIT, java.util.Collections.singletonList(USER1),
                System.currentTimeMillis(), false);
        // Ann is user 1's only person after this sync, so the first id is hers.
        long annId = contactDAO.getExistingPersonIdsFromUserId(USER1).iterator().next();
        // The index is broken: it lists a person that does not exist and lost Ann's email entry;
        // meanwhile the user added a contact on the Session Manager.
        long ghost = annId ^ 1;
        acs.execute("INSERT INTO persons_by_owner (owner_user_id, person_id, contact_src, ready_to_merge) VALUES (?, ?, 'AURA', false)",
                USER1, ghost);
        acs.execute("DELETE FROM persons_by_email WHERE owner_user_id = ? AND email = ?", USER1, ann);
        contact(CS1, "a2", "Bob", "bob" + CS1 + "@example.com");
        // The audit reads its settings from this row: enabled, manually runnable, at most one
        // running hour, batches of 100.
        acs.execute("INSERT INTO audit_configuration (audit_name, enabled, manual_run_enabled, max_running_hours, batch_size) "
                + "VALUES ('Contact Integrity Audit', true, true, 1, 100)");
        // This row queues user 1 for the check; the check removes it once the user is processed,
        // as the last assertion shows.
        acs.execute("INSERT INTO forced_integrity_check_users (user_id, email) VALUES (?, ?)", USER1, "owner" + CS1 + "@acs.test");

        new ProcessFailedUsersContactIntegrityAudit((DataIntegrityService) AcsContext.getBean("dataIntegrityService"),
                new SingletonHolder(), new CommonAuditManager(), CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator())
                .runSingletonAudit();

        PersonDAO personDAO = (PersonDAO) AcsContext.getBean("personDAO");
        assertFalse(personDAO.getPersonIdsByUserId(USER1).contains(ghost));
        // The broken rule is stored by name in faulty_user_status.
        assertEquals("RULE_3", acs.execute("SELECT rule FROM faulty_user_status WHERE user_id = ?", USER1).one().getString("rule"));
        // The count mismatch with the Session Manager made the check sync the user again.
        assertEquals(2, contactDAO.getExistingPersonIdsFromUserId(USER1).size());
        // The rebuilt email index points at Ann's original person again, not at a new one.
        assertEquals(annId, personDAO.findPersonByEmailAddress(USER1, ann).getPersonID());
        assertEquals("PROCESSED", acs.execute("SELECT status FROM user_data_integrity_status WHERE user_id = ?", USER1)
                .one().getString("status"));
        assertTrue(acs.execute("SELECT * FROM forced_integrity_check_users WHERE user_id = ?", USER1).isExhausted());
    }

    @Test
    public void integrityCheckOfAFailedUserRunsWithoutStoredAuditSettings() throws Exception {
        // Without this row the audit has no stored settings; the queued user must still be
        // processed and removed.
        acs.execute("DELETE FROM audit_configuration WHERE audit_name = ?", "Contact Integrity Audit");
        acs.execute("INSERT INTO forced_integrity_check_users (user_id, email) VALUES (?, ?)", USER1, "owner" + CS1 + "@acs.test");

        new ProcessFailedUsersContactIntegrityAudit((DataIntegrityService) AcsContext.getBean("dataIntegrityService"),
                new SingletonHolder(), new CommonAuditManager(), CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator())
                .runSingletonAudit();

        assertTrue(acs.execute("SELECT * FROM forced_integrity_check_users WHERE user_id = ?", USER1).isExhausted());
    }

    @Test
    public void communityMoveCarriesTheUsersContactsToTheNewCommunitysKeyspace() throws Exception {
        // The old ASM id lies between 800000 and 899999 and varies with CS1, so each run has its
        // own keyspaces. CS1 930024690 gives 800000 + 24690 = 824690, that is acs_c824690.
        long oldAsm = 800000 + CS1 % 100000;
        long newAsm = oldAsm + 1;
        String oldKeyspace = "acs_c" + oldAsm;
        String newKeyspace = "acs_c" + newAsm;
        for (String keyspace : new String[] { oldKeyspace, newKeyspace }) {
            // Each keyspace gets a contacts table if absent, with SimpleStrategy and one replica.
            acs.execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                    + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : 1 }");
            acs.execute("CREATE TABLE IF NOT EXISTS " + keyspace
                    + ".contacts (user_id bigint, contact_id bigint, contact_json text, PRIMARY KEY (user_id, contact_id))");
        }
        // Maps each ASM id to its keyspace, so the audit can find both the source and the target
        // of the move.
        sql("INSERT INTO aads_user_community_keyspace VALUES (?, ?), (?, ?)", oldAsm, oldKeyspace, newAsm, newKeyspace);
        for (long contactId = 1; contactId <= 2; contactId++) {
            acs.execute("INSERT INTO " + oldKeyspace + ".contacts (user_id, contact_id, contact_json) VALUES (?, ?, '{}')",
                    USER1, contactId);
        }
        // DRS moved the user to the community of the new Session Manager five minutes ago.
        sql("INSERT INTO aads_user_community_event (csuserid, oldasminstances, newasminstances, eventtime) "
                + "VALUES (?, ARRAY[?]::bigint[], ARRAY[?]::bigint[], now() - interval '5 minutes')", CS1, oldAsm, newAsm);
        ((com.jaltatia.cas.cluster.store.ClusterStore) AcsContext.getBean("clusterStore"))
                .claimSingletonToken("ppmDrsSyncService", AcsDrsConstants.SERVER_UUID, 60);
        // The ppmDrsSyncService singleton token is claimed for this server just before the run.
        // The finally block removes the event, the mappings and both keyspaces even if an
        // assertion fails.
        try {
            new UserCommunityMovementAudit((PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService"), new SingletonHolder(),
                    new CommonAuditManager(), CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator()).runSingletonAudit();

            // Both contacts must now be in the new keyspace, and none of them left in the old one.
            assertEquals(2, acs.execute("SELECT * FROM " + newKeyspace + ".contacts WHERE user_id = ?", USER1).all().size());
            assertTrue(acs.execute("SELECT * FROM " + oldKeyspace + ".contacts WHERE user_id = ?", USER1).isExhausted());
            Connection pg = ConnectionPoolImpl.getInstance().getConnection();
            try (PreparedStatement left = pg.prepareStatement("SELECT count(*) FROM aads_user_community_event WHERE csuserid = ?")) {
                left.setLong(1, CS1);
                java.sql.ResultSet rs = left.executeQuery();
                rs.next();
                // The processed move event must be deleted from PostgreSQL.
                assertEquals(0, rs.getInt(1));
            } finally {
                ConnectionPoolImpl.getInstance().releaseConnection(pg);
            }
        } finally {
            sql("DELETE FROM aads_user_community_event WHERE csuserid = ?", CS1);
            sql("DELETE FROM aads_user_community_keyspace WHERE asmid IN (?, ?)", oldAsm, newAsm);
            acs.execute("DROP KEYSPACE IF EXISTS " + oldKeyspace);
            acs.execute("DROP KEYSPACE IF EXISTS " + newKeyspace);
        }
    }

    /**
     * Writes one PPM contact: the email fills both address and emailaddress, and the first name
     * fills both firstnamelocal and fullnameascii.
     */
    private void contact(long cs, String id, String firstName, String email) {
        ustore.execute("INSERT INTO userstore_1_2.contacts (csuserid, contactid, address, firstnamelocal, fullnameascii, "
                + "emailaddress) VALUES (?, ?, ?, ?, ?, ?)", cs, id, email, firstName, firstName, email);
    }

    /**
     * Runs one PostgreSQL update, binding the values in order to the placeholders starting at 1.
     * The pooled connection is released even when the statement fails.
     */
    public static void sql(String statement, Object... values) throws Exception {
        Connection connection = ConnectionPoolImpl.getInstance().getConnection();
        try (PreparedStatement ps = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } finally {
            ConnectionPoolImpl.getInstance().releaseConnection(connection);
        }
    }
}
