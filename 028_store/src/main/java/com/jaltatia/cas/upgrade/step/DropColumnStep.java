/*
 * Drops a column during an upgrade if the table has it. On rollback it adds the column back with
 * the same definition, but only if this instance dropped it. The old values are not saved, so the
 * re-added column starts empty.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Drops a column if the table has it. A rollback adds the column back (without its old values).
 */
public class DropColumnStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final ColumnDefinition column;
    /**
     * Set only when upgrade() ran the DROP, so rollback() never adds a column that was absent to
     * begin with.
     */
    private boolean dropped;

    public DropColumnStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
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
        // A missing column means there is nothing to do and nothing to roll back.
        if (requireTable(keyspace, table).getColumn(column.getName()) == null)
        {
            return;
        }
        execute("ALTER TABLE " + keyspace + "." + table + " DROP " + column.getName());
        dropped = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (dropped)
        {
            // Re-adds the column with column's type, which may differ from the type the dropped
            // column had.
            execute("ALTER TABLE " + keyspace + "." + table + " ADD " + column.toCql());
            dropped = false;
        }
    }

    @Override
    public String getDescription()
    {
        return "drop column " + keyspace + "." + table + "." + column.getName();
    }
}
