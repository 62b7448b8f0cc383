/*
 * Inserts seed rows during an upgrade. For each row that was actually inserted, it records the
 * primary key values. rollback() then deletes exactly those keys, so rows that existed before, or
 * were inserted by others, are never removed. The constructor validates and copies the rows.
 * upgrade() needs the table's metadata to work out which values form the key.
 */
package com.jaltatia.cas.upgrade.step;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.TableMetadata;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Inserts initial rows into a table; a row whose primary key is already present is left as it
 * is (INSERT ... IF NOT EXISTS), so values changed since are kept. Each row gives the values of
 * the columns in order; an empty row is skipped. A rollback deletes the rows this step inserted.
 */
public class InsertInitialValuesUpgradeStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final String[] columnNames;
    private final List<Object[]> rows;
    /**
     * Key values in the table's primary key order, filled by upgrade() and emptied by rollback().
     * It lives per instance, so rollback must run on the same object.
     */
    private final List<Object[]> insertedKeys = new ArrayList<>();

    public InsertInitialValuesUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace,
            String table, String[] columnNames, Object[]... rows)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        // Copied so that later changes to the caller's arrays do not alter the statements.
        this.columnNames = columnNames.clone();
        this.rows = new ArrayList<>();
        for (Object[] row : rows)
        {
            // Null and zero-length rows are silently dropped, so passing no rows gives an upgrade
            // that inserts nothing.
            if (row != null && row.length > 0)
            {
                // Any other length mismatch fails at construction time, before any statement runs.
                if (row.length != columnNames.length)
                {
                    throw new IllegalArgumentException("Row " + Arrays.toString(row) + " does not match columns " + Arrays.toString(columnNames));
                }
                this.rows.add(row.clone());
            }
        }
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        TableMetadata metadata = requireTable(keyspace, table);
        // For the columns [id, name] this is "INSERT INTO ks.t (id, name) VALUES (?, ?) IF NOT
        // EXISTS". It is built once and bound per row.
        String insert = "INSERT INTO " + keyspace + "." + table + " (" + String.join(", ", columnNames) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columnNames.length, "?")) + ") IF NOT EXISTS";
        for (Object[] row : rows)
        {
            // wasApplied() is false when a row with that primary key already exists. Such rows are
            // left alone and not recorded, so rollback will not delete them.
            if (execute(insert, row).wasApplied())
            {
                insertedKeys.add(keyValues(metadata, row));
            }
        }
    }

    /** The values of the row's primary key columns, in primary key order. */
    private Object[] keyValues(TableMetadata metadata, Object[] row) throws CommonDataStoreException
    {
        // The driver lists partition key columns first, then clustering columns. This matches the
        // order of the WHERE conditions that rollback() builds.
        List<ColumnMetadata> key = metadata.getPrimaryKey();
        Object[] values = new Object[key.size()];
        for (int i = 0; i < values.length; i++)
        {
            // Example: with columns [name, id] and primary key (id), the result is {row[1]}.
            values[i] = row[columnIndex(key.get(i).getName())];
        }
        return values;
    }

    private int columnIndex(String name) throws CommonDataStoreException
    {
        for (int i = 0; i < columnNames.length; i++)
        {
            // Lowercased because the metadata reports unquoted names in lower case, so a given
            // name "serverID" matches the key column "serverid".
            if (columnNames[i].toLowerCase(Locale.ROOT).equals(name))
            {
                return i;
            }
        }
        // Thrown when a primary key column of the table is not among columnNames, because no key
        // can then be recorded.
        throw new CommonDataStoreException("Upgrade step " + this + ": no value for primary key column " + name);
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        TableMetadata metadata = requireTable(keyspace, table);
        List<String> conditions = new ArrayList<>();
        for (ColumnMetadata column : metadata.getPrimaryKey())
        {
            // Every primary key column is bound, so each DELETE removes exactly one recorded row.
            conditions.add(column.getName() + " = ?");
        }
        String delete = "DELETE FROM " + keyspace + "." + table + " WHERE " + String.join(" AND ", conditions);
        for (Object[] key : insertedKeys)
        {
            execute(delete, key);
        }
        // Cleared so that a second rollback() deletes nothing.
        insertedKeys.clear();
    }

    @Override
    public String getDescription()
    {
        // The description lists every row, so it grows with the number of rows.
        return "insert initial values into " + keyspace + "." + table + " " + Arrays.toString(columnNames) + " " + rows.stream().map(Arrays::toString).collect(java.util.stream.Collectors.joining(", "));
    }
}
