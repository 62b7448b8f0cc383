package com.jaltatia.cas.dao.cassandra;

/**
 * Called when a statement names a table that does not exist yet; creates the missing tables.
 */
public interface MissingTableCallback
{
    /** Creates the missing tables; returns true if the failed statement should be run again. */
    boolean missingTable(DataStoreAccess dataStoreAccess) throws DataStoreAccessException;
}
