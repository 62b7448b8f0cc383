/*
 * Runs a fixed list of schema changes against a cluster, each produced by a static factory found
 * by reflection. apply creates the bookkeeping table and takes a lock row through a conditional
 * insert. Then, for each change, it builds the steps, compares their fingerprint with the one
 * stored for the change id, runs and records only changes that differ, and renews the lock after
 * each run; the lock is released in a finally block. A change's starting version is the id of the
 * last change applied or already in place. runChange undoes a failed change in reverse order,
 * failed step first, and returns the reason instead of throwing.
 */
package com.jaltatia.cas.upgrade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * Applies the data stores' upgrade steps to a Cassandra cluster. The steps come from the stores'
 * static factories (SessionFactory, startingVersion, resultingVersion), listed in CHANGES in the
 * order they must run. Each factory's steps form one change; a change that ran to its end is
 * recorded in cas_schema.schema_changes with a fingerprint of its steps and does not run again
 * until its steps change, so a fresh server gets the whole schema and a set-up server is left as
 * it is (a step whose change is already in place does nothing). A change whose store class is not
 * on the class path is skipped (and applied on a later start). A failing change is rolled back and reported;
 * the others still run. Processes that connect at the same time take turns through a lock row.
 */
public final class SchemaUpgrader
{
    private static final Logger LOGGER = LoggerManager.getLogger(SchemaUpgrader.class.getName());
    public static final String SCHEMA_KEYSPACE = "cas_schema";
    public static final String SCHEMA_TABLE = "schema_changes";
    /**
     * The lock shares the bookkeeping table with the change records; a Java class name cannot
     * contain '#', so this id never equals a change id.
     */
    private static final String LOCK_ID = "#lock";
    /**
     * Status of a finished change; the lock row's status is 'locked', so appliedFingerprint never
     * treats it as one.
     */
    private static final String DONE = "done";
    /**
     * The lock row expires 300 s after its last write, so a process that dies while holding it
     * blocks the others for at most five minutes.
     */
    private static final int LOCK_TTL_SECONDS = 300;
    /**
     * 10 × 60 × 1000 = 600,000 ms, twice the lock's lifetime, so a lock left by a dead process
     * expires before a waiter gives up.
     */
    private static final long LOCK_WAIT_MILLIS = 10L * 60 * 1000;

    /** Change = store class, static factory method; in the order they must run. */
    static final String[][] CHANGES = {
        { "com.jaltatia.cas.cluster.store.ClusterStore", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.cluster.store.ClusterStore", "createVersion2dot1dot1Steps" },
        { "com.jaltatia.cas.cluster.store.ClusterStore", "createFQDNColumnUpgradeSteps" },
        { "com.jaltatia.cas.directory.picture.store.PictureStore", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.directory.picture.store.PictureMetaDataStore", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.certrevocation.dao.CertificateRevocationStoreImpl", "createCertificateRevocationTables" },
        { "com.jaltatia.cas.certrevocation.dao.CertificateRevocationStoreImpl", "setDefaultValuesCertRevocConfig" },
        { "com.jaltatia.cas.certrevocation.dao.CertificateRevocationStoreImpl", "addBlockStatusColumninServerRevocationStatus" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "createEmailToUUIDMappingTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "alterCacheTableUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "updateTableColumn" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addPhotoRelatedColumnInHandle" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addColumnsCacheTableUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addCacheNameDataTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addDnColumnToCacheHandleTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addAsciiNamesToCacheHandle" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "modifyPropertyForCacheHandleDataTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "createEmailToUUIDLookUpTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.HandleStoreImpl", "addDnColumnToCacheTableUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.EmailDnStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.CityStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.DepartmentStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl", "createMappingTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl", "createDeletedUserTable" },
        { "com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl", "createCMExtensionMappingColumnFamily" },
        { "com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl", "createDeletedUserWarnTables" },
        { "com.jaltatia.cas.phonenumber.dao.impl.DeletedUserStoreImpl", "insertInitialValuesLdapSyncDeletedUserWarnSettingTable" },
        { "com.jaltatia.cas.datastore.CasDataStoreSchema", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.datastore.CasDataStoreSchema", "createOAuthClientTable" },
        { "com.jaltatia.cas.datastore.CasDataStoreSchema", "createExpiredCertificateTable" },
        { "com.jaltatia.cas.datastore.CasDataStoreSchema", "createIViewAndPerfTables" },
        { "com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.attribute.mapping.impl.LdapAttributeMappingsDataStoreImpl", "insertDefaultAttributeMappings" },
        { "com.jaltatia.cas.usersync.UserSyncDataStore", "createInitialUpgradeSteps" },
        { "com.jaltatia.acs.ivew.service.sync.IViewHistoryDatastoreUpgrade", "createInitialUpgradeSteps" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createInitialUpgradeSteps" },
        { "com.jaltatia.acs.datalayer.dao.impl.SpacesDataStore", "createSpacesDataTable" },
        { "com.jaltatia.acs.services.oauth.test.OAuthTestDAOImpl", "createOAuthTestTable" },
        { "com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl", "createInitialUpgradeSteps" },
        { "com.jaltatia.cas.trustedhosts.TrustedHostsServiceFactory", "createInitialUpgradeSteps" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createContactStatusTables" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createUserEmailAndIntegrityTables" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createContactCommAddressTable" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createUserMappingTable" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createUserCommunityDataTable" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createForcedIntegrityCheckUsersTable" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createUserIntegrityStateTables" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createAuditStatusTable" },
        { "com.jaltatia.acs.datalayer.AcsDataStoreSchema", "createContactVersionTable" },
        { "com.jaltatia.acs.datalayer.dao.impl.StaticProviderDAOImpl", "createGlobalSettingsTable" },
        { "com.jaltatia.acs.datalayer.dao.impl.ClientDeploymentDAOImpl", "createAppcastItemsTable" },
        { "com.jaltatia.acs.datalayer.dao.impl.WebDeploymentDatastore", "createWebDeploymentFilesTable" },
    };

    private SchemaUpgrader()
    {
    }

    /** The id under which a change is recorded. */
    static String changeId(String className, String method)
    {
        // Example: a class ending in ".ClusterStore" with method "createInitialUpgradeSteps" gives
        // "ClusterStore.createInitialUpgradeSteps".
        return className.substring(className.lastIndexOf('.') + 1) + "." + method;
    }

    /**
     * Applies every change not yet recorded as done. Returns the failures (one line each); an
     * empty list means the schema is complete for the stores on the class path.
     */
    public static List<String> applyAll(SessionFactory sessionFactory) throws CommonDataStoreException
    {
        // The list keeps the array's order, which matters because each change's starting version
        // is the id of the one before it.
        return apply(sessionFactory, Arrays.asList(CHANGES));
    }

    static List<String> apply(SessionFactory sessionFactory, List<String[]> changes) throws CommonDataStoreException
    {
        // Must come before the lock, whose row lives in this table.
        createSchemaTable(sessionFactory);
        // A random owner per run lets renewLock and unlock touch the lock only while this run
        // still holds it.
        String owner = UUID.randomUUID().toString();
        lock(sessionFactory, owner);
        List<String> failures = new ArrayList<>();
        try
        {
            // "0" is the starting version of the first change; after that it follows the last
            // change applied or already in place. Example: A is applied, B fails, so C gets A's id
            // as its starting version.
            String previous = "0";
            for (String[] change : changes)
            {
                String id = changeId(change[0], change[1]);
                List<UpgradeStep> steps;
                try
                {
                    steps = createSteps(sessionFactory, change[0], change[1], previous, id);
                }
                catch (ClassNotFoundException | NoClassDefFoundError e)
                {
                    // A store missing from this build is not a failure and does not advance
                    // previous, so the next change still sees the last applied id.
                    LOGGER.logBuilderInfo("Schema change ", id, " skipped: its store is not in this build");
                    continue;
                }
                catch (CommonDataStoreException e)
                {
                    LOGGER.logException(e, "Schema change ", id, " skipped: ", e.getMessage());
                    // A factory that cannot be called or that throws is reported in the result,
                    // and the loop goes on with the next change.
                    failures.add(id + ": " + e.getMessage());
                    continue;
                }
                String fingerprint = fingerprint(steps);
                // A change never finished has no recorded fingerprint, so its first run always
                // happens; a change whose steps now describe themselves differently runs again,
                // its steps doing nothing where the change is already in place.
                if (fingerprint.equals(appliedFingerprint(sessionFactory, id)))
                {
                    previous = id;
                    continue;
                }
                // runChange does not throw for step failures; null means every step succeeded.
                String failure = runChange(steps);
                if (failure == null)
                {
                    // Recorded only on full success, so a rolled-back change has no record and is
                    // tried again on the next connection.
                    markDone(sessionFactory, id, fingerprint);
                    LOGGER.logBuilderInfo("Schema change ", id, " applied (", steps.size(), " steps)");
                    previous = id;
                }
                else
                {
                    LOGGER.logBuilderError("Schema change ", id, " failed and was rolled back: ", failure);
                    failures.add(id + ": " + failure);
                }
                // Reached only after a change actually ran, since changes already in place
                // continue above; this refreshes the lock's lifetime.
                renewLock(sessionFactory, owner);
            }
        }
        finally
        {
            // Runs even when the bookkeeping throws; the delete is conditional on the owner, so a
            // lock that expired and was taken by another process is left alone.
            unlock(sessionFactory, owner);
        }
        return failures;
    }

    /** Runs the steps in order; on a failure undoes the steps run so far and returns why. */
    static String runChange(List<UpgradeStep> steps)
    {
        List<UpgradeStep> done = new ArrayList<>();
        for (UpgradeStep step : steps)
        {
            try
            {
                step.upgrade();
                done.add(step);
            }
            catch (CommonDataStoreException | RuntimeException e)
            {
                // The failed step is added too, so its own rollback runs first and undoes what it
                // did before failing. Example: steps A, B, C with C failing roll back C, then B,
                // then A.
                done.add(step);
                Collections.reverse(done);
                StringBuilder why = new StringBuilder(step + ": " + e.getMessage());
                for (UpgradeStep undo : done)
                {
                    try
                    {
                        // Every rollback is tried even when an earlier one failed; their errors
                        // are appended to the reason instead of being thrown.
                        undo.rollback();
                    }
                    catch (CommonDataStoreException | RuntimeException rollbackError)
                    {
                        why.append("; rollback of ").append(undo).append(" failed: ").append(rollbackError.getMessage());
                    }
                }
                // Example: "step C: <message>; rollback of step B failed: <message>".
                return why.toString();
            }
        }
        return null;
    }

    /** Calls the store's static factory and returns its steps (a factory may return one step, an Iterable or a Collection). */
    static List<UpgradeStep> createSteps(SessionFactory sessionFactory, String className, String method, String startingVersion,
            String resultingVersion) throws ClassNotFoundException, CommonDataStoreException
    {
        Object result;
        try
        {
            // The factory must be a public static method taking exactly (SessionFactory, String,
            // String); a missing class's ClassNotFoundException passes up to apply, which skips
            // the change.
            Method factory = Class.forName(className).getMethod(method, SessionFactory.class, String.class, String.class);
            result = factory.invoke(null, sessionFactory, startingVersion, resultingVersion);
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            throw new CommonDataStoreException("No upgrade step factory " + className + "." + method, e);
        }
        catch (InvocationTargetException e)
        {
            // The cause is unwrapped so the factory's own exception is reported.
            throw new CommonDataStoreException("Upgrade step factory " + className + "." + method + " failed", e.getCause());
        }
        List<UpgradeStep> steps = new ArrayList<>();
        // A null result matches neither branch and gives no steps; a Collection is an Iterable,
        // and each of its elements is cast to UpgradeStep.
        if (result instanceof UpgradeStep)
        {
            steps.add((UpgradeStep) result);
        }
        else if (result instanceof Iterable)
        {
            for (Object step : (Iterable<?>) result)
            {
                steps.add((UpgradeStep) step);
            }
        }
        return steps;
    }

    private static void createSchemaTable(SessionFactory sessionFactory) throws CommonDataStoreException
    {
        // These steps run directly, not through runChange, so they are neither fingerprinted,
        // recorded nor rolled back.
        new AddKeyspaceUpgradeStep(sessionFactory, "0", "0_a", SCHEMA_KEYSPACE).upgrade();
        // change_id is the only primary key column, so each change and the lock has exactly one
        // row, and a later INSERT overwrites it.
        new AddTableUpgradeStep(sessionFactory, "0_a", "1", SCHEMA_KEYSPACE, SCHEMA_TABLE,
                Arrays.asList(new ColumnDefinition("change_id", DataType.text()), new ColumnDefinition("status", DataType.text()),
                        new ColumnDefinition("owner", DataType.text()), new ColumnDefinition("updated", DataType.timestamp())),
                Arrays.asList("change_id")).upgrade();
        // The fingerprint column comes from a step of its own, so a table created without it gains
        // it.
        new AddColumnUpgradeStep(sessionFactory, "1", "2", SCHEMA_KEYSPACE, SCHEMA_TABLE, new ColumnDefinition("fingerprint", DataType.text())).upgrade();
    }

    private static Row execute(SessionFactory sessionFactory, String cql, Object... values) throws CommonDataStoreException
    {
        try
        {
            // Returns the first row or null; for a conditional statement the row carries the
            // [applied] flag.
            return sessionFactory.getSession().execute(new SimpleStatement(cql, values)).one();
        }
        catch (DriverException e)
        {
            // Driver errors become CommonDataStoreException, which apply does not catch, so a
            // bookkeeping failure ends the whole run.
            throw new CommonDataStoreException("Schema bookkeeping failed: " + cql + ": " + e.getMessage(), e);
        }
    }

    /** What the steps of a change do, in order; a change is applied again when this differs from the recorded one. */
    static String fingerprint(List<UpgradeStep> steps)
    {
        StringBuilder sb = new StringBuilder();
        for (UpgradeStep step : steps)
        {
            // Example: steps described as "add table a" and "add column b" give "add table a\nadd
            // column b\n"; reordering or rewording any step changes it.
            sb.append(step.getDescription()).append('\n');
        }
        return sb.toString();
    }

    /** The fingerprint recorded when the change last ran to its end, or null. */
    static String appliedFingerprint(SessionFactory sessionFactory, String id) throws CommonDataStoreException
    {
        Row row = execute(sessionFactory, "SELECT status, fingerprint FROM " + SCHEMA_KEYSPACE + "." + SCHEMA_TABLE + " WHERE change_id = ?", id);
        // Rows of unfinished changes and the lock row give null.
        return row != null && DONE.equals(row.getString(0)) ? row.getString(1) : null;
    }

    private static void markDone(SessionFactory sessionFactory, String id, String fingerprint) throws CommonDataStoreException
    {
        // A plain INSERT overwrites any earlier record of the same id; the owner column is not
        // written.
        execute(sessionFactory, "INSERT INTO " + SCHEMA_KEYSPACE + "." + SCHEMA_TABLE
                + " (change_id, status, fingerprint, updated) VALUES (?, ?, ?, toTimestamp(now()))", id, DONE, fingerprint);
    }

    /** Waits until this process holds the lock row (which expires if its holder dies). */
    private static void lock(SessionFactory sessionFactory, String owner) throws CommonDataStoreException
    {
        long deadline = System.currentTimeMillis() + LOCK_WAIT_MILLIS;
        while (true)
        {
            // IF NOT EXISTS makes the claim atomic across processes, and the TTL starts its
            // expiry; when the insert is not applied, Cassandra returns the existing row, whose
            // owner goes into the timeout message.
            Row row = execute(sessionFactory, "INSERT INTO " + SCHEMA_KEYSPACE + "." + SCHEMA_TABLE
                    + " (change_id, status, owner, updated) VALUES (?, 'locked', ?, toTimestamp(now())) IF NOT EXISTS USING TTL " + LOCK_TTL_SECONDS,
                    LOCK_ID, owner);
            if (row != null && row.getBool("[applied]"))
            {
                return;
            }
            // Polling every 500 ms, a waiter tries about 1,200 times before giving up.
            if (System.currentTimeMillis() > deadline)
            {
                throw new CommonDataStoreException("Timed out waiting for the schema lock held by " + (row == null ? null : row.getString("owner")));
            }
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag cleared by the catch so that callers further up
                // still see it.
                Thread.currentThread().interrupt();
                throw new CommonDataStoreException("Interrupted while waiting for the schema lock", e);
            }
        }
    }

    private static void renewLock(SessionFactory sessionFactory, String owner) throws CommonDataStoreException
    {
        // The IF owner condition updates the row only while it still names this run as owner.
        execute(sessionFactory, "UPDATE " + SCHEMA_KEYSPACE + "." + SCHEMA_TABLE + " USING TTL " + LOCK_TTL_SECONDS
                + " SET owner = ?, status = 'locked', updated = toTimestamp(now()) WHERE change_id = ? IF owner = ?", owner, LOCK_ID, owner);
    }

    private static void unlock(SessionFactory sessionFactory, String owner) throws CommonDataStoreException
    {
        // Deleted only while this run still owns the row.
        execute(sessionFactory, "DELETE FROM " + SCHEMA_KEYSPACE + "." + SCHEMA_TABLE + " WHERE change_id = ? IF owner = ?", LOCK_ID, owner);
    }
}
