/*
 * Runs the contact integrity failed-users audit against a PostgreSQL DRS database and Cassandra.
 * The first test puts two failed emails into the DRS table, one belonging to a saved ACS user and
 * one to no user. It then checks that the audit deletes both rows, records the known user for a
 * manual integrity check, stores a SUCCESS sync status and enables manual runs of the contact
 * integrity audit. The second test checks that a batch matching no user is still deleted. runAudit
 * forces the two service flags on for the run and restores their earlier values afterwards.
 */
package com.jaltatia.acs.services.drs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.jaltatia.acs.datalayer.dao.impl.AuditDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.SyncTimeDAOImpl;
import com.jaltatia.acs.datalayer.dao.impl.UserDAOImpl;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/**
 * The failed-users audit takes the failed emails from the DRS database (postgres/start.sh),
 * submits the matching ACS users (Cassandra) for a manual contact integrity check and deletes
 * every fetched email, also those of no user.
 */
public class ContactIntegrityFailedUsersAuditTest {

    /**
     * The URL can be overridden by a system property and otherwise points at a local PostgreSQL
     * database.
     */
    private static final String PG_URL = System.getProperty("com.jaltatia.cas.drs.db.url",
            "jdbc:postgresql://127.0.0.1:15432/smgr");

    @Test
    public void submitsKnownFailedUsersAndDeletesAllFetched() throws Exception {
        SessionFactory sessionFactory = new SessionFactory();
        // Brings the Cassandra schema up to date so the tables read and cleaned below exist.
        SchemaUpgrader.applyAll(sessionFactory);
        Session session = sessionFactory.getSession();
        // The random tag keeps both emails apart from those of other runs and from rows those runs
        // left behind.
        String tag = UUID.randomUUID().toString();
        String known = "cifu-" + tag + "@acs.test";
        String ghost = "cifu-ghost-" + tag + "@acs.test";
        // A random id of at least 2^40, that is 1099511627776, makes a clash with another saved
        // user id unlikely.
        long userId = ThreadLocalRandom.current().nextLong(1L << 40, Long.MAX_VALUE);
        UserDAOImpl userDao = new UserDAOImpl(sessionFactory);
        User user = new User();
        user.setUserID(userId);
        user.setEmail(known);
        userDao.saveUser(user, true);
        try (Connection pg = connect()) {
            try (PreparedStatement insert = pg.prepareStatement(
                    "INSERT INTO aads_contact_integrity_failed_users (email) VALUES (?), (?)")) {
                insert.setString(1, known);
                insert.setString(2, ghost);
                insert.executeUpdate();
            }
            SyncTimeDAOImpl syncTimeDao = new SyncTimeDAOImpl(sessionFactory);
            runAudit(sessionFactory, userDao, syncTimeDao);

            try (PreparedStatement left = pg.prepareStatement(
                    "SELECT count(*) FROM aads_contact_integrity_failed_users WHERE email = ANY (?)")) {
                // ANY over a varchar array counts both emails in one query; a count of 0 means the
                // audit also removed the row of the email with no user.
                left.setArray(1, pg.createArrayOf("varchar", new Object[] { known, ghost }));
                try (ResultSet rs = left.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(0, rs.getInt(1));
                }
            }
            // Only the known email has a user id, so only it can be recorded for the manual check.
            Row submitted = session.execute(
                    "SELECT email FROM acs.manual_integrity_check_users WHERE user_id = ?", userId).one();
            assertEquals(known, submitted.getString("email"));
            // The audit records the outcome of its run under this sync type.
            assertEquals("SUCCESS", syncTimeDao.findSyncStatusByType("CONTACT_INTIGRITY_FAILED_USERS"));
            assertTrue(session.execute("SELECT manual_run_enabled FROM acs.audit_configuration WHERE audit_name = ?",
                    "Contact Integrity Audit").one().getBool("manual_run_enabled"));
        } finally {
            // The user's Cassandra rows are removed even when an assertion fails; the PostgreSQL
            // rows are left for the audit itself to delete.
            session.execute("DELETE FROM acs.manual_integrity_check_users WHERE user_id = ?", userId);
            session.execute("DELETE FROM acs.users_by_email WHERE email = ?", known);
            session.execute("DELETE FROM acs.users WHERE user_id = ?", userId);
        }
        // This runs after the cleanup and checks that the email lookup no longer finds the user.
        assertFalse(userDao.findUsersByEmails(java.util.Collections.singletonList(known)).containsKey(known));
    }

    @Test
    public void deletesAFetchedBatchThatMatchesNoUser() throws Exception {
        SessionFactory sessionFactory = new SessionFactory();
        SchemaUpgrader.applyAll(sessionFactory);
        String ghost = "cifu-gone-" + UUID.randomUUID() + "@acs.test";
        try (Connection pg = connect()) {
            try (PreparedStatement insert = pg.prepareStatement(
                    "INSERT INTO aads_contact_integrity_failed_users (email) VALUES (?)")) {
                insert.setString(1, ghost);
                insert.executeUpdate();
            }
            runAudit(sessionFactory, new UserDAOImpl(sessionFactory), new SyncTimeDAOImpl(sessionFactory));

            try (PreparedStatement left = pg.prepareStatement(
                    "SELECT count(*) FROM aads_contact_integrity_failed_users WHERE email = ?")) {
                left.setString(1, ghost);
                try (ResultSet rs = left.executeQuery()) {
                    assertTrue(rs.next());
                    assertEquals(0, rs.getInt(1));
                }
            } finally {
                // The row is deleted whether or not the audit removed it, so a failed run leaves
                // nothing behind.
                try (PreparedStatement delete = pg.prepareStatement(
                        "DELETE FROM aads_contact_integrity_failed_users WHERE email = ?")) {
                    delete.setString(1, ghost);
                    delete.executeUpdate();
                }
            }
        }
    }

    private static Connection connect() throws Exception {
        Properties props = new Properties();
        // Only a user name is passed; it defaults to aads and can be set by system property.
        props.setProperty("user", System.getProperty("com.jaltatia.cas.drs.db.user", "aads"));
        return DriverManager.getConnection(PG_URL, props);
    }

    /** One run of the audit with the SM association and the OpenLDAP connection up; the flags are put back after it. */
    private static void runAudit(SessionFactory sessionFactory, UserDAOImpl userDao, SyncTimeDAOImpl syncTimeDao)
            throws Exception {
        // The flags are set through static methods, so their current values are read first and the
        // finally block puts them back.
        boolean smAssociation = AADSServiceFlags.isSmAadsAssociationFlag();
        boolean openLdap = AADSServiceFlags.isOpenLdapConnectionStatusFlag();
        try {
            AADSServiceFlags.setSmAadsAssociationFlag(true);
            AADSServiceFlags.setOpenLdapConnectionStatusFlag(true);
            new ContactIntegrityFailedUsersAudit("cifu", new AuditManager(), syncTimeDao, userDao,
                    new AuditDAOImpl(sessionFactory)).runAudit();
        } finally {
            AADSServiceFlags.setSmAadsAssociationFlag(smAssociation);
            AADSServiceFlags.setOpenLdapConnectionStatusFlag(openLdap);
        }
    }
}
