/*
 * Creates a table as AddTableUpgradeStep does, but overrides rollback() to do nothing, so a
 * created table and any rows written into it afterwards stay in place.
 */
package com.jaltatia.cas.upgrade.step;

import java.util.Collection;
import java.util.List;

import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Creates a table unless it exists; a rollback keeps the table (and its data).
 */
public class AddTableNoRollbackUpgradeStep extends AddTableUpgradeStep
{
    public AddTableNoRollbackUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            List<ColumnDefinition> columns, Collection<String> primaryKey)
    {
        // All table creation and the existence check come from the superclass unchanged.
        super(sessionFactory, startingVersion, resultingVersion, keyspace, table, columns, primaryKey);
    }

    /** Keeps the table: it may already hold data written after the upgrade. */
    @Override
    public void rollback()
    {
        // A created table is kept on purpose.
    }
}
