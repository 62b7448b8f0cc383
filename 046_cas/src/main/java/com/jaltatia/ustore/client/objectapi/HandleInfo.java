/*
 * Immutable handle record, created either from a contact's stored handle value or from a user
 * handle row.
 */
package com.jaltatia.ustore.client.objectapi;

/**
 * A communication handle of a contact: the handle, its type (sip, smtp, xmpp, ibm ...) and
 * subtype.
 */
public class HandleInfo
{
    private final String handle;
    private final String handleType;
    private final String handleSubtype;

    /**
     * No argument is checked; a null or unknown type is kept and simply matches none of the types
     * fillHandle maps to contact fields.
     */
    public HandleInfo(String handle, String handleType, String handleSubtype)
    {
        this.handle = handle;
        this.handleType = handleType;
        this.handleSubtype = handleSubtype;
    }

    public String getHandle()
    {
        return handle;
    }

    public String getHandleType()
    {
        return handleType;
    }

    public String getHandleSubtype()
    {
        return handleSubtype;
    }

    @Override
    public String toString()
    {
        return "HandleInfo [handle=" + handle + ", handleType=" + handleType + ", handleSubtype=" + handleSubtype + "]";
    }
}
