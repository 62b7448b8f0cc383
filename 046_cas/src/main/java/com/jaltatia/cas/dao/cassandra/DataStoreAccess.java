/*
 * A contract for running CQL against a Cassandra store. Statements are prepared from text or from
 * a RegularStatement, then run directly or through a PreparedStatementBuilder, and the cluster
 * metadata and node count can be read. The overloads that take a MissingTableCallback let a
 * failure on an absent table call it to create the tables; if the callback returns true, the
 * statement runs again. Sessions and the cluster are closed through their own methods.
 */
package com.jaltatia.cas.dao.cassandra;

import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;

/**
 * Access to a Cassandra data store that is not one of the CAS keyspaces (e.g. the Session
 * Manager user store): preparing and running statements, with a callback for missing tables.
 */
public interface DataStoreAccess
{
    PreparedStatement prepareQuery(String statement) throws DataStoreAccessException;

    PreparedStatement prepareQuery(RegularStatement statement) throws DataStoreAccessException;

    PreparedStatement prepareQuery(RegularStatement statement, MissingTableCallback mtCallback) throws DataStoreAccessException;

    ResultSet executeStatement(Statement statement) throws DataStoreAccessException;

    ResultSet executeStatement(Statement statement, MissingTableCallback mtCallback) throws DataStoreAccessException;

    ResultSet executePreparedStatement(PreparedStatementBuilder preparedStatementBuilder) throws DataStoreAccessException;

    ResultSet executePreparedStatement(PreparedStatementBuilder preparedStatementBuilder, MissingTableCallback mtCallback)
            throws DataStoreAccessException;

    Metadata getClusterMetadata() throws DataStoreAccessException;

    int getClusterNodeCount() throws DataStoreAccessException;

    void closeSession();

    void closeCluster();
}
