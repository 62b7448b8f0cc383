/*
 * Gives the Cassandra stores shared plumbing: running statements on the factory's session, and
 * null-tolerant readers for single rows and column values. Driver failures are wrapped in
 * CommonDataStoreException together with the statement, so subclasses deal with only one checked
 * exception. The session is fetched from the factory on every execution rather than held here.
 */
package com.jaltatia.cas.stores.cassandra;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;

/**
 * Base of the Cassandra data stores: runs statements on the session of the store's
 * SessionFactory and turns driver failures into CommonDataStoreException.
 */
public abstract class AbstractCassandraDataStoreBase
{
    private final SessionFactory sessionFactory;

    protected AbstractCassandraDataStoreBase(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    public SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    /** Runs a statement. */
    protected ResultSet executeBase(Statement statement) throws CommonDataStoreException
    {
        try
        {
            // Whatever session the factory returns at this moment is used; nothing is cached in
            // this class.
            return sessionFactory.getSession().execute(statement);
        }
        catch (DriverException e)
        {
            throw new CommonDataStoreException("Query failed: " + statement + ": " + e.getMessage(), e);
        }
    }

    /** Runs a prepared statement bound to the values, in the order of its bind markers. */
    protected ResultSet executeBase(CassandraPreparedStatement statement, Object... values) throws CommonDataStoreException
    {
        // bind throws CommonDataStoreException before anything is sent, so wrong values never
        // reach the cluster.
        return executeBase(statement.bind(values));
    }

    /** The first row of a result, or null if there is none. */
    protected Row getSingleRowBase(ResultSet resultSet)
    {
        // one() consumes the row it returns, so later reads of the same ResultSet start at the
        // second row; on an empty result it returns null.
        return resultSet == null ? null : resultSet.one();
    }

    /** The text value of a column; null for a null row or value. */
    protected String getStringColumnValue(Row row, String columnName)
    {
        // isNull is checked first so that an unset column reads as null and the default overload
        // can replace it.
        return row == null || row.isNull(columnName) ? null : row.getString(columnName);
    }

    /** The text value of a column; the default for a null row or value. */
    protected String getStringColumnValue(Row row, String columnName, String defaultValue)
    {
        String value = getStringColumnValue(row, columnName);
        return value == null ? defaultValue : value;
    }

    /** The boolean value of a column; false for a null row or value. */
    protected boolean getBooleanColumnValue(Row row, String columnName)
    {
        // A stored null reads as false, just like a missing row, so callers can't tell a stored
        // false from an absent value.
        return row != null && !row.isNull(columnName) && row.getBool(columnName);
    }
}
