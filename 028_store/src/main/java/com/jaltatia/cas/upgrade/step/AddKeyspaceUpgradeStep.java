/*
 * Creates a keyspace during an upgrade, using SimpleStrategy with a fixed replication factor, and
 * on rollback drops it if this instance created it. The keyspace metadata is checked first, so an
 * existing keyspace is never recreated or later dropped.
 */
package com.jaltatia.cas.upgrade.step;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Creates a keyspace (SimpleStrategy) unless it exists.
 */
public class AddKeyspaceUpgradeStep extends UpgradeStep
{
    /**
     * Used by the four-argument constructor; a single replica.
     */
    public static final int DEFAULT_REPLICATION_FACTOR = 1;

    private final String keyspace;
    private final int replicationFactor;
    private boolean created;

    public AddKeyspaceUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace)
    {
        this(sessionFactory, startingVersion, resultingVersion, keyspace, DEFAULT_REPLICATION_FACTOR);
    }

    public AddKeyspaceUpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion, String keyspace, int replicationFactor)
    {
        super(sessionFactory, startingVersion, resultingVersion);
        this.keyspace = keyspace;
        this.replicationFactor = replicationFactor;
    }

    @Override
    public void upgrade() throws CommonDataStoreException
    {
        // An existing keyspace is left as it is, even when its replication differs from
        // replicationFactor.
        if (getKeyspaceMetadata(keyspace) != null)
        {
            return;
        }
        execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : " + replicationFactor + " }");
        // Only this flag lets rollback() drop the keyspace, so a keyspace that was already there
        // survives a rollback.
        created = true;
    }

    @Override
    public void rollback() throws CommonDataStoreException
    {
        if (created)
        {
            // Drops the keyspace with every table and row in it, including any data written after
            // the upgrade.
            execute("DROP KEYSPACE IF EXISTS " + keyspace);
            created = false;
        }
    }

    @Override
    public String getDescription()
    {
        return "add keyspace " + keyspace;
    }
}
