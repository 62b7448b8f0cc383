package com.jaltatia.cas.dao.cassandra;

import com.datastax.driver.core.Statement;

/**
 * Builds a statement (typically a bound prepared statement) for a DataStoreAccess. Prepared
 * statements belong to a session, so the builder is reset when a new session is opened.
 */
public interface PreparedStatementBuilder
{
    /** The statement to run, preparing it through the DataStoreAccess if needed. */
    Statement getStatement(DataStoreAccess dataStoreAccess) throws DataStoreAccessException;

    /** Forgets what was prepared on an earlier session. */
    void reset();
}
