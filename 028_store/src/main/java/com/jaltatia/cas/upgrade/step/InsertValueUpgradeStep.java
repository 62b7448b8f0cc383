/*
 * Upserts a single column of one row in a Cassandra table as a reversible upgrade step. upgrade()
 * first reads the column's current value for the key and keeps whether the row existed and what it
 * held, then writes the new value with INSERT, which in CQL overwrites an existing row's column.
 * rollback() relies on that saved state, so it must run on the same instance after upgrade().
 * Before upgrade(), or when called a second time, it does nothing.
 */
package com.jaltatia.cas.upgrade.step;

import com.datastax.driver.core.Row;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Sets one column of the row with the given key (an upsert). A rollback puts back the value the
 * column had before, or removes the row if the step created it.
 */
public class InsertValueUpgradeStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final String keyColumn;
    private final Object keyValue;
    private final String valueColumn;
    private final Object value;
    /**
     * Set by upgrade and cleared by rollback, so a rollback with no upgrade before it, or a
     * repeated rollback, leaves the table alone.
     */
    private boolean applied;
    private boolean rowExisted;
    private Object previousValue;

    public InsertValueUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            String keyColumn, Object keyValue, String valueColumn, Object value)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        this.keyColumn = keyColumn;
        this.keyValue = keyValue;
        this.valueColumn = valueColumn;
        this.value = value;
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // Only valueColumn is selected, so getObject(0) reads it. A null row means no row has this
        // key. A row that exists with a null column gives rowExisted true and previousValue null,
        // and rollback then writes null back.
        Row row = execute("SELECT " + valueColumn + " FROM " + keyspace + "." + table + " WHERE " + keyColumn + " = ?", keyValue).one();
        rowExisted = row != null;
        previousValue = row == null ? null : row.getObject(0);
        execute("INSERT INTO " + keyspace + "." + table + " (" + keyColumn + ", " + valueColumn + ") VALUES (?, ?)", keyValue, value);
        applied = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (!applied)
        {
            return;
        }
        if (rowExisted)
        {
            execute("INSERT INTO " + keyspace + "." + table + " (" + keyColumn + ", " + valueColumn + ") VALUES (?, ?)", keyValue, previousValue);
        }
        else
        {
            // The step created this row, so the whole row is removed rather than only the column.
            execute("DELETE FROM " + keyspace + "." + table + " WHERE " + keyColumn + " = ?", keyValue);
        }
        applied = false;
    }

    @Override
    public String getDescription()
    {
        return "set " + keyspace + "." + table + "." + valueColumn + " = " + value + " where " + keyColumn + " = " + keyValue;
    }
}
