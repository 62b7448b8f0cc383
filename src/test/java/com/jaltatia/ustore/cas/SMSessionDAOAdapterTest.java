/*
 * Checks the DataStoreAccess made by SMUstoreDAOFactoryAdapter against a Cassandra node named in
 * cas-settings.properties. Each run uses a fresh random table name, so the first insert always
 * finds the table missing. The MissingTableCallback then creates the keyspace and the table, and
 * the insert runs again. A second statement on the now-existing table must not call the callback,
 * and the table is dropped in finally.
 */
package com.jaltatia.ustore.cas;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.jaltatia.cas.dao.cassandra.DataStoreAccess;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.MissingTableCallback;
import com.jaltatia.cas.dao.cassandra.PreparedStatementBuilder;
import com.jaltatia.cas.stores.cassandra.Utils;

/** The user store adapter on the real Cassandra: a statement on a missing table creates it through the callback and runs again. */
public class SMSessionDAOAdapterTest
{
    @Test
    public void missingTableIsCreatedByTheCallbackAndTheStatementRunsAgain() throws Exception
    {
        String keyspace = "ustore_adapter_test";
        // Dashes are removed because an unquoted CQL identifier may contain only letters, digits
        // and underscores.
        String table = "contacts_" + UUID.randomUUID().toString().replace("-", "");
        Properties settings = Utils.loadConfigProperties("cas-settings.properties");
        DataStoreAccess access = new SMUstoreDAOFactoryAdapter().createDataStoreAccess(Utils.getDatabaseHostFromProps(settings, "localhost"),
                Utils.getDatabaseNativePortFromProps(settings, "9042"), Utils.getDatabaseJmxPortFromProps(settings, "7199"), null, null, keyspace);
        AtomicInteger callbacks = new AtomicInteger();
        // Counts its calls and creates the keyspace before the table; it returns true, and the
        // test expects the statement to be run again after that.
        MissingTableCallback createTable = dsa -> {
            callbacks.incrementAndGet();
            dsa.executeStatement(new SimpleStatement("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                    + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : 1 }"));
            dsa.executeStatement(new SimpleStatement("CREATE TABLE IF NOT EXISTS " + keyspace + "." + table + " (id text PRIMARY KEY, name text)"));
            return true;
        };
        PreparedStatementBuilder insert = new PreparedStatementBuilder()
        {
            // The prepared insert is cached between calls; reset drops it, so the next
            // getStatement prepares the statement again.
            private PreparedStatement prepared;

            public Statement getStatement(DataStoreAccess dsa) throws DataStoreAccessException
            {
                if (prepared == null)
                {
                    // The table name is unqualified, so it resolves in the keyspace that access
                    // was opened on.
                    prepared = dsa.prepareQuery("INSERT INTO " + table + " (id, name) VALUES (?, ?)");
                }
                return prepared.bind("u1", "Alice");
            }

            public void reset()
            {
                prepared = null;
            }
        };
        try
        {
            access.executePreparedStatement(insert, createTable);
            // Exactly one callback: the missing table was handled once and the insert then went
            // through.
            assertEquals(1, callbacks.get());
            assertEquals("Alice", access.executeStatement(new SimpleStatement("SELECT name FROM " + table + " WHERE id = 'u1'"), createTable)
                    .one().getString("name"));
            // Still one, because the select found the table already in place.
            assertEquals(1, callbacks.get());
        }
        finally
        {
            // The keyspace-qualified drop removes only the table; the keyspace is kept for later
            // runs.
            access.executeStatement(new SimpleStatement("DROP TABLE IF EXISTS " + keyspace + "." + table));
        }
    }
}
