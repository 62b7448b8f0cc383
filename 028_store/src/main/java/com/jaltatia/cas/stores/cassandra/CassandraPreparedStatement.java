/*
 * Wraps a CQL statement that is prepared lazily, on first use, and cached at two levels: per
 * instance in a volatile field, and across instances in a static map keyed by session and then by
 * query text. bind fetches the prepared form, binds the values and applies the fetch size, turning
 * driver and argument errors into CommonDataStoreException. Stores hand these objects to the base
 * class's executeBase, which binds and runs them.
 */
package com.jaltatia.cas.stores.cassandra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.DriverException;

/**
 * A statement with bind markers that is prepared on its first execution (so that a store can be
 * built before its tables exist) and then bound to the values of each call. Statements with the
 * same text on the same session are prepared once.
 */
public class CassandraPreparedStatement
{
    /**
     * Keyed by session, so a preparation is never reused on another session; the inner map is
     * keyed by query text, so two instances with the same text share one preparation.
     */
    private static final Map<Session, Map<String, PreparedStatement>> PREPARED = new ConcurrentHashMap<>();

    private final SessionFactory sessionFactory;
    private final RegularStatement statement;
    private final String queryString;
    private final int fetchSize;
    /**
     * Once set, this instance keeps that preparation even if the factory later returns a different
     * session.
     */
    private volatile PreparedStatement prepared;

    public CassandraPreparedStatement(SessionFactory sessionFactory, RegularStatement statement)
    {
        this(sessionFactory, statement, 0);
    }

    /** The same, each execution fetching rows in pages of fetchSize (0: the driver's default). */
    public CassandraPreparedStatement(SessionFactory sessionFactory, RegularStatement statement, int fetchSize)
    {
        this.sessionFactory = sessionFactory;
        this.statement = statement;
        // Captured once here; it serves as the cache key, in error messages and as the toString
        // value.
        this.queryString = statement.getQueryString();
        this.fetchSize = fetchSize;
    }

    /** The same for a statement given as CQL text. */
    public CassandraPreparedStatement(SessionFactory sessionFactory, String query)
    {
        this(sessionFactory, new com.datastax.driver.core.SimpleStatement(query));
    }

    public String getQueryString()
    {
        return queryString;
    }

    public SessionFactory getSessionFactory()
    {
        return sessionFactory;
    }

    /** The prepared form of the statement, preparing it on the first call. */
    public PreparedStatement getPreparedStatement() throws CommonDataStoreException
    {
        // Reading the volatile field once into a local keeps the null check and the return on the
        // same value.
        PreparedStatement result = prepared;
        if (result == null)
        {
            Session session = sessionFactory.getSession();
            try
            {
                // computeIfAbsent prepares at most once per map entry; two instances racing
                // through this block both receive the single stored preparation.
                result = PREPARED.computeIfAbsent(session, s -> new ConcurrentHashMap<>())
                        .computeIfAbsent(queryString, q -> session.prepare(statement));
            }
            catch (DriverException e)
            {
                throw new CommonDataStoreException("Cannot prepare statement " + queryString + ": " + e.getMessage(), e);
            }
            prepared = result;
        }
        return result;
    }

    /** Binds the values, in the order of the bind markers. */
    public BoundStatement bind(Object... values) throws CommonDataStoreException
    {
        try
        {
            BoundStatement bound = getPreparedStatement().bind(values);
            // Example: a fetchSize of 0 (the default of the shorter constructors) leaves the
            // driver's page size alone, while 500 makes each execution fetch pages of 500 rows.
            if (fetchSize > 0)
            {
                bound.setFetchSize(fetchSize);
            }
            return bound;
        }
        catch (DriverException | IllegalArgumentException e)
        {
            throw new CommonDataStoreException("Cannot bind values to " + queryString + ": " + e.getMessage(), e);
        }
    }

    @Override
    public String toString()
    {
        // Returns the query text, so a statement prints as plain CQL in logs and messages.
        return queryString;
    }
}
