/*
 * Serializable response holding a message string and a details string; the collection-based
 * methods build each one by appending entries, each preceded by a newline.
 */
package com.jaltatia.cas.ac.client.response;

import java.io.Serializable;
import java.util.Collection;

public class AdminCoreResponse implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String msg;
    private String details;

    public AdminCoreResponse()
    {
        msg = "";
        details = "";
    }

    public AdminCoreResponse( String responseMsg )
    {
        this.msg = responseMsg;
        this.details = "";
    }

    public AdminCoreResponse( Collection<String> messages )
    {
        msg = "";
        details = "";
        for( String message : messages )
        {
            appendMessage( message );
        }
    }

    /**
     * Always adds a newline first, even when the message is empty, so constructing from the
     * collection "a", "b" yields "\na\nb".
     */
    private void appendMessage( String message )
    {
        this.msg = this.msg + "\n" + message;
    }

    public String getResponseMessage()
    {
        return msg;
    }

    public void addResponseMessage( String messages )
    {
        appendMessage( messages );
    }

    public void addResponseMessages( Collection<String> messages )
    {
        for( String message : messages )
        {
            appendMessage( message );
        }
    }

    /**
     * Replaces the details outright, unlike the collection overload below, which appends to
     * whatever the details already hold.
     */
    public void setResponseDetails( String details )
    {
        this.details = details;
    }

    private void appendDetails( String message )
    {
        this.details = this.details + "\n" + message;
    }

    /**
     * Appends each entry after a newline; starting from empty details, entries "x", "y" give
     * "\nx\ny".
     */
    public void setResponseDetails( Collection<String> details )
    {
        for( String detail : details )
        {
            appendDetails( detail );
        }
    }

    public String getDetails()
    {
        return details;
    }

}
