/*
 * Adds one column to an existing table during an upgrade and, on rollback, drops it again, but
 * only if this same instance added it. The upgrade reads the table's metadata first, so it does
 * nothing when the column already exists. The added flag carries that outcome from upgrade() to
 * rollback().
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Adds a column to an existing table unless the column is there.
 */
public class AddColumnUpgradeStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final ColumnDefinition column;
    /**
     * Set only when upgrade() ran the ALTER, so rollback never drops a column that existed before
     * this step.
     */
    private boolean added;

    public AddColumnUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            ColumnDefinition column)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // An existing column of that name counts as done, even if its type differs from column's
        // type.
        if (requireTable(keyspace, table).getColumn(column.getName()) != null)
        {
            return;
        }
        execute("ALTER TABLE " + keyspace + "." + table + " ADD " + column.toCql());
        added = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (added)
        {
            execute("ALTER TABLE " + keyspace + "." + table + " DROP " + column.getName());
            // Cleared so that a second rollback() runs no second DROP.
            added = false;
        }
    }

    @Override
    public String getDescription()
    {
        return "add column " + keyspace + "." + table + "." + column.toCql();
    }
}
