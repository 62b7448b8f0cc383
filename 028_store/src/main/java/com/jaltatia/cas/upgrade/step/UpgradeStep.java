/*
 * Base of the upgrade steps. It keeps the session factory and the version pair, and gives
 * subclasses helpers that run CQL and read schema metadata. Subclasses supply upgrade, rollback
 * and getDescription. Every helper goes through sessionFactory. execute wraps any DriverException
 * in a CommonDataStoreException whose message names the step through toString. Because toString
 * calls getDescription, a subclass's description must be computable at any time, including while
 * one of its statements is failing.
 */
package com.jaltatia.cas.upgrade.step;

import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * One schema change of a data store, moving the store's schema from a starting version to a
 * resulting version. A step is safe to run again: it does nothing when its change is already in
 * place, and then its rollback does nothing either.
 */
public abstract class UpgradeStep
{
    private final SessionFactory sessionFactory;
    private final String startingVersion;
    private final String resultingVersion;

    protected UpgradeStep(SessionFactory sessionFactory, String startingVersion, String resultingVersion)
    {
        this.sessionFactory = sessionFactory;
        this.startingVersion = startingVersion;
        this.resultingVersion = resultingVersion;
    }

    public SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    public String getStartingVersion()
    {
        return startingVersion;
    }

    public String getResultingVersion()
    {
        return resultingVersion;
    }

    /** Applies the change. */
    public abstract void upgrade() throws CommonDataStoreException;

    /** Undoes what upgrade() changed (nothing if upgrade found the change already in place). */
    public abstract void rollback() throws CommonDataStoreException;

    protected ResultSet execute(String cql, Object... values) throws CommonDataStoreException
    {
        // The values bind to the ? markers in order, so their count must match the markers in cql.
        return execute(new SimpleStatement(cql, values));
    }

    protected ResultSet execute(Statement statement) throws CommonDataStoreException
    {
        try
        {
            // The session is fetched from the factory on each call rather than kept in the step.
            return sessionFactory.getSession().execute(statement);
        }
        catch (DriverException e)
        {
            // Only DriverException is wrapped; other runtime exceptions pass through unchanged. A
            // message reads like "Upgrade step InsertValueUpgradeStep[1.0 -> 1.1] set ks.t.c = v
            // where k = 1 failed: ...".
            throw new CommonDataStoreException("Upgrade step " + this + " failed: " + e.getMessage(), e);
        }
    }

    /** The keyspace's metadata, or null if it does not exist. Names are matched as CQL does for unquoted names. */
    protected KeyspaceMetadata getKeyspaceMetadata(String keyspace) throws CommonDataStoreException
    {
        return sessionFactory.getMetadata().getKeyspace(keyspace);
    }

    /** The table's metadata, or null if the keyspace or table does not exist. */
    protected TableMetadata getTableMetadata(String keyspace, String table) throws CommonDataStoreException
    {
        KeyspaceMetadata ks = getKeyspaceMetadata(keyspace);
        // A missing keyspace returns null at once instead of calling getTable on null.
        return ks == null ? null : ks.getTable(table);
    }

    /** The table's metadata; a missing table is an error. */
    protected TableMetadata requireTable(String keyspace, String table) throws CommonDataStoreException
    {
        TableMetadata metadata = getTableMetadata(keyspace, table);
        if (metadata == null)
        {
            // Callers that cannot go on without the table get an exception naming the step and the
            // full table name, not a null.
            throw new CommonDataStoreException("Upgrade step " + this + ": table " + keyspace + "." + table + " does not exist");
        }
        return metadata;
    }

    /** What the step changes, e.g. "add table ks.t (...)"; the same for the same change whatever the versions. */
    public abstract String getDescription();

    @Override
    public String toString()
    {
        // Produces SimpleName[starting -> resulting] description. This is the text that execute
        // and requireTable put into their error messages.
        return getClass().getSimpleName() + "[" + startingVersion + " -> " + resultingVersion + "] " + getDescription();
    }
}
