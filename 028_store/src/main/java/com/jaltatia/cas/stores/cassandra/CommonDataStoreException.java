/*
 * The checked exception in which store failures are reported; its four constructors mirror
 * Exception's, so callers may pass a message, a cause, both or neither. In the shown code it wraps
 * driver errors from executing, preparing and binding statements.
 */
package com.jaltatia.cas.stores.cassandra;

/**
 * Thrown when a data store operation (a Cassandra query, a schema step, a mapping of stored
 * values) fails.
 */
public class CommonDataStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CommonDataStoreException()
    {
        super();
    }

    public CommonDataStoreException(String message)
    {
        super(message);
    }

    public CommonDataStoreException(Throwable cause)
    {
        super(cause);
    }

    public CommonDataStoreException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
