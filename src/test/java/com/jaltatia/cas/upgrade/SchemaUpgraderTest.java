/*
 * Runs SchemaUpgrader.apply against the real Cassandra with two changes, each named by class and
 * static method. goodChange creates a keyspace, a table and an added column. brokenChange creates
 * a table and then adds a column to a table that does not exist. The run must report only the
 * broken change, keep the good schema and leave no trace of the broken table. A second run must
 * not repeat the good change, because it was recorded as done.
 */
package com.jaltatia.cas.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.KeyspaceMetadata;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/** The schema runner on the real Cassandra: a failing change is undone, a completed one runs once. */
public class SchemaUpgraderTest
{
    static final String KEYSPACE = "schema_upgrader_test";
    /**
     * Set by the test before apply, because the step factories read them; a random suffix keeps
     * each run's tables apart.
     */
    static String goodTable;
    static String brokenTable;

    /**
     * Steps are chained by version strings: start, then result_a, then result_b, then result. Each
     * step moves the schema from its first string to its second, so the last one reaches result.
     */
    public static Collection<UpgradeStep> goodChange(SessionFactory sf, String start, String result)
    {
        return Arrays.asList(new AddKeyspaceUpgradeStep(sf, start, result + "_a", KEYSPACE),
                new AddTableUpgradeStep(sf, result + "_a", result + "_b", KEYSPACE, goodTable,
                        Arrays.asList(new ColumnDefinition("id", DataType.text())), Arrays.asList("id")),
                new AddColumnUpgradeStep(sf, result + "_b", result, KEYSPACE, goodTable, new ColumnDefinition("extra", DataType.bigint())));
    }

    /**
     * The second step alters "no_such_table", so it fails after the first step has created
     * brokenTable.
     */
    public static Collection<UpgradeStep> brokenChange(SessionFactory sf, String start, String result)
    {
        return Arrays.asList(new AddTableUpgradeStep(sf, start, result + "_a", KEYSPACE, brokenTable,
                        Arrays.asList(new ColumnDefinition("id", DataType.text())), Arrays.asList("id")),
                new AddColumnUpgradeStep(sf, result + "_a", result, KEYSPACE, "no_such_table", new ColumnDefinition("x")));
    }

    @Test
    public void failingChangeIsRolledBackAndCompletedChangeRunsOnce() throws Exception
    {
        // The first 12 hex characters of a UUID without dashes make the table names unique per
        // run.
        String run = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        goodTable = "good_" + run;
        brokenTable = "broken_" + run;
        SessionFactory sessionFactory = new SessionFactory();
        // Each entry is a class name and a static method name that apply looks up to get that
        // change's steps.
        List<String[]> changes = Arrays.asList(new String[] { SchemaUpgraderTest.class.getName(), "goodChange" },
                new String[] { SchemaUpgraderTest.class.getName(), "brokenChange" });
        try
        {
            // apply returns one message per failed change, so the good change succeeding and the
            // broken one failing gives exactly one.
            List<String> failures = SchemaUpgrader.apply(sessionFactory, changes);
            assertEquals(1, failures.size());
            assertTrue(failures.get(0), failures.get(0).startsWith("SchemaUpgraderTest.brokenChange"));
            KeyspaceMetadata keyspace = sessionFactory.getMetadata().getKeyspace(KEYSPACE);
            assertNotNull(keyspace.getTable(goodTable).getColumn("extra"));
            // brokenTable, created by the failed change's first step, must be gone, showing that
            // the change was undone as a whole.
            assertNull(keyspace.getTable(brokenTable));

            // Recorded as done: a second start does not run the change again.
            sessionFactory.getSession().execute("ALTER TABLE " + KEYSPACE + "." + goodTable + " DROP extra");
            SchemaUpgrader.apply(sessionFactory, changes);
            assertNull(sessionFactory.getMetadata().getKeyspace(KEYSPACE).getTable(goodTable).getColumn("extra"));
        }
        finally
        {
            // Only goodTable is dropped here.
            sessionFactory.getSession().execute("DROP TABLE IF EXISTS " + KEYSPACE + "." + goodTable);
        }
    }
}
