/*
 * Base schema repair for SessionDAO's retry path. It looks up its keyspace in the cluster
 * metadata, creates it with a plain CREATE KEYSPACE statement if it is absent, and answers whether
 * the failed statement should run again.
 */
package com.jaltatia.asm.datamgr.dao.cassandra;

import com.jaltatia.asm.core.exceptions.DMException;

/**
 * Creates what a user store statement found missing. This base creates the builder's keyspace
 * (if it has one) when it does not exist; subclasses create tables.
 */
public class UserStoreKeyspaceBuilder
{
    private final String keyspace;

    public UserStoreKeyspaceBuilder(String keyspace)
    {
        this.keyspace = keyspace;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    /** Creates the missing schema; returns true if the failed statement should be run again. */
    public boolean createColumnFamilies(SessionDAO sDAO) throws DMException
    {
        // Returns false when there is no keyspace or it already exists, so the caller throws
        // instead of retrying.
        if (keyspace == null || sDAO.getClusterMetadata().getKeyspace(keyspace) != null)
        {
            return false;
        }
        // Run without a keyspace builder, so a failure here is not repaired recursively.
        sDAO.executeStatement(new UserStoreStatementBuilder()
        {
            public com.datastax.driver.core.Statement getStatement()
            {
                return new com.datastax.driver.core.SimpleStatement("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                        + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : 1 }");
            }

            public void newSession()
            {
                // The statement is plain text and needs no preparing.
            }
        });
        return true;
    }
}
