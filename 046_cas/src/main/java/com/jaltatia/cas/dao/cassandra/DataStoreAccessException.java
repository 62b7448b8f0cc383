/*
 * A checked exception for failures of the data store layer, built from a message, a cause, or
 * both.
 */
package com.jaltatia.cas.dao.cassandra;

/**
 * Thrown when a DataStoreAccess cannot reach the database or a statement fails.
 */
public class DataStoreAccessException extends Exception
{
    /**
     * The fixed serial version keeps the exception serializable while its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public DataStoreAccessException(String message)
    {
        super(message);
    }

    public DataStoreAccessException(Throwable cause)
    {
        super(cause);
    }

    public DataStoreAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
