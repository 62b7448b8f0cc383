/*
 * A checked exception the contact manager throws, built from a message with or without the
 * underlying cause.
 */
package com.jaltatia.ustore.client;

/**
 * Thrown by the user store contact manager when a user's contacts cannot be read: the request
 * is incomplete or the System Manager data behind the contacts cannot be had.
 */
public class UstoreContactMgrException extends Exception
{
    /**
     * The fixed serial version keeps the exception serializable while its fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public UstoreContactMgrException(String message)
    {
        super(message);
    }

    public UstoreContactMgrException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
