/*
 * Drops the secondary index that AddIndexUpgradeStep would have created on a column, found by the
 * shared indexName(). On rollback it recreates the index, but only if this instance dropped it. An
 * index of another name on the same column is not seen.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Drops the secondary index on a column (named as AddIndexUpgradeStep names it) if it exists.
 * A rollback creates it again.
 */
public class DropIndexUpgradeStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final String column;
    /**
     * Lets rollback() recreate only an index that this instance removed.
     */
    private boolean dropped;

    public DropIndexUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            String column)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // Must produce the same name that AddIndexUpgradeStep uses, or the lookup misses the
        // index.
        String name = AddIndexUpgradeStep.indexName(table, column);
        if (requireTable(keyspace, table).getIndex(name) == null)
        {
            return;
        }
        // DROP INDEX needs the keyspace prefix because index names are scoped to a keyspace.
        execute("DROP INDEX IF EXISTS " + keyspace + "." + name);
        dropped = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (dropped)
        {
            // Same statement as AddIndexUpgradeStep.upgrade(), so the restored index gets the same
            // name.
            execute("CREATE INDEX IF NOT EXISTS " + AddIndexUpgradeStep.indexName(table, column) + " ON " + keyspace + "." + table + " (" + column + ")");
            dropped = false;
        }
    }

    @Override
    public String getDescription()
    {
        return "drop index on " + keyspace + "." + table + "(" + column + ")";
    }
}
