/*
 * Empties a table either through one TRUNCATE or, when the driver rejects that, by reading each
 * distinct partition key and deleting the partitions one by one. The fallback builds both of its
 * statements from the table's partition key in the driver metadata, so it works for any table
 * layout. Both paths use the session of the given factory.
 */
package com.jaltatia.cas.stores.cassandra.utils;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Helpers working on whole tables.
 */
public final class DataStoreUtils
{
    private DataStoreUtils()
    {
    }

    /**
     * Removes every row of a table: TRUNCATE, or, when the truncate cannot run (e.g. a node is
     * down or it times out), a delete of each partition.
     */
    public static void truncateOrDeleteAllRowsInTable(String keyspace, String table, SessionFactory sessionFactory) throws CommonDataStoreException
    {
        Session session = sessionFactory.getSession();
        try
        {
            // Keyspace and table go into the CQL text as given, so they must be names CQL accepts,
            // quoted where case matters.
            session.execute("TRUNCATE " + keyspace + "." + table);
            // Only a DriverException from TRUNCATE leads to the per-partition delete; success
            // returns here.
            return;
        }
        catch (DriverException truncateFailure)
        {
            try
            {
                deleteAllPartitions(session, sessionFactory, keyspace, table);
            }
            catch (DriverException deleteFailure)
            {
                // The truncate error is attached as suppressed so that the reported exception
                // carries both causes; a CommonDataStoreException from the fallback, such as a
                // missing table, passes up unwrapped.
                deleteFailure.addSuppressed(truncateFailure);
                throw new CommonDataStoreException("Cannot remove the rows of " + keyspace + "." + table + ": " + deleteFailure.getMessage(), deleteFailure);
            }
        }
    }

    private static void deleteAllPartitions(Session session, SessionFactory sessionFactory, String keyspace, String table) throws CommonDataStoreException
    {
        // The metadata comes through the factory, which reuses its cached session.
        TableMetadata metadata = sessionFactory.getMetadata().getKeyspace(keyspace).getTable(table);
        if (metadata == null)
        {
            throw new CommonDataStoreException("No table " + keyspace + "." + table);
        }
        StringBuilder keyColumns = new StringBuilder();
        StringBuilder condition = new StringBuilder();
        for (ColumnMetadata column : metadata.getPartitionKey())
        {
            // The partition key order is kept in both strings so the selected values line up with
            // the placeholders. Example: key (tenant, id) gives "SELECT DISTINCT tenant, id FROM
            // ks.t" and "DELETE FROM ks.t WHERE tenant = ? AND id = ?".
            keyColumns.append(keyColumns.length() == 0 ? "" : ", ").append(column.getName());
            condition.append(condition.length() == 0 ? "" : " AND ").append(column.getName()).append(" = ?");
        }
        String delete = "DELETE FROM " + keyspace + "." + table + " WHERE " + condition;
        SimpleStatement select = new SimpleStatement("SELECT DISTINCT " + keyColumns + " FROM " + keyspace + "." + table);
        // Keys are fetched 1000 at a time; iterating the result pulls the next page as it goes.
        select.setFetchSize(1000);
        for (Row row : session.execute(select))
        {
            // The selected columns are exactly the partition key columns, so the array has one
            // bound value per placeholder.
            Object[] key = new Object[row.getColumnDefinitions().size()];
            for (int i = 0; i < key.length; i++)
            {
                key[i] = row.getObject(i);
            }
            session.execute(new SimpleStatement(delete, key));
        }
    }
}
