/*
 * Creates a secondary index on one column during an upgrade and, on rollback, drops it if this
 * instance created it and rollbackAllowed() permits. indexName() is shared with
 * DropIndexUpgradeStep, so both steps look up and act on the same index. The created flag links
 * upgrade() to rollback().
 */
package com.jaltatia.cas.upgrade.step;

import java.util.Locale;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Creates a secondary index on one column unless it exists. The index is named
 * "&lt;table&gt;_&lt;column&gt;_idx", as Cassandra names an unnamed index.
 */
public class AddIndexUpgradeStep extends UpgradeStep
{
    private final String keyspace;
    private final String table;
    private final String column;
    private boolean created;

    public AddIndexUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            String column)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        this.column = column;
    }

    /** The name of the index on the column of the table. */
    public static String indexName(String table, String column)
    {
        // Lowercased because Cassandra keeps unquoted identifiers in lower case, so the getIndex
        // lookup matches. For example, indexName("Users", "Email") gives "users_email_idx".
        return (table + "_" + column + "_idx").toLowerCase(Locale.ROOT);
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        String name = indexName(table, column);
        if (requireTable(keyspace, table).getIndex(name) != null)
        {
            return;
        }
        // IF NOT EXISTS also covers an index created between the metadata check and this
        // statement.
        execute("CREATE INDEX IF NOT EXISTS " + name + " ON " + keyspace + "." + table + " (" + column + ")");
        created = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        // created is not cleared when rollbackAllowed() is false, so a subclass that refuses the
        // drop keeps the flag set.
        if (created && rollbackAllowed())
        {
            execute("DROP INDEX IF EXISTS " + keyspace + "." + indexName(table, column));
            created = false;
        }
    }

    /** Whether a rollback drops an index this step created. */
    protected boolean rollbackAllowed()
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        return "add index on " + keyspace + "." + table + "(" + column + ")";
    }
}
