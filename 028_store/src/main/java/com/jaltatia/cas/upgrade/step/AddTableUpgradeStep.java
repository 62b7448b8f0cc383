/*
 * Builds a CREATE TABLE statement from column definitions and primary key names, and runs it
 * during an upgrade unless the table already exists. On rollback it drops the table, but only if
 * this instance created it. getCreateStatement() also serves as the step's description.
 */
package com.jaltatia.cas.upgrade.step;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Creates a table unless it exists. The first primary key column is the partition key, the
 * others are clustering columns (in ascending order).
 */
public class AddTableUpgradeStep extends UpgradeStep
{
    /**
     * Protected so that subclasses can refer to the table.
     */
    protected final String keyspace;
    protected final String table;
    private final List<ColumnDefinition> columns;
    private final Collection<String> primaryKey;
    /**
     * True only after upgrade() ran the CREATE, which keeps rollback() from dropping a table that
     * existed before.
     */
    private boolean created;

    public AddTableUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, String table,
            List<ColumnDefinition> columns, Collection<String> primaryKey)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.table = table;
        this.columns = columns;
        this.primaryKey = primaryKey;
    }

    /** The CREATE TABLE statement of this step. */
    public String getCreateStatement()
    {
        // For example, columns [id text, ts timestamp] with primaryKey [id, ts] give "CREATE TABLE
        // IF NOT EXISTS ks.t (id text, ts timestamp, PRIMARY KEY (id, ts))". The key names keep
        // the collection's iteration order.
        return "CREATE TABLE IF NOT EXISTS " + keyspace + "." + table + " ("
                + columns.stream().map(ColumnDefinition::toCql).collect(Collectors.joining(", "))
                + ", PRIMARY KEY (" + String.join(", ", primaryKey) + "))";
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // An existing table is kept as it is, even if its columns differ from columns.
        if (getTableMetadata(keyspace, table) != null)
        {
            return;
        }
        execute(getCreateStatement());
        created = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (created)
        {
            // Drops the table together with all its rows.
            execute("DROP TABLE IF EXISTS " + keyspace + "." + table);
            created = false;
        }
    }

    @Override
    public String getDescription()
    {
        return getCreateStatement();
    }
}
