/*
 * Checked exception that carries an optional string error code and a fatal flag alongside its
 * message. The code stays null and fatal stays false unless a constructor or setter supplies them.
 * No constructor takes a cause, so wrapped exceptions are not chained.
 */
package com.jaltatia.cas.ac.server;

public class AdminCoreException extends Exception
{
    private String errorCode;
    
    private boolean fatal = false;

    public AdminCoreException()
    {
    }

    public AdminCoreException(String string)
    {
        super(string);
    }
    
    public AdminCoreException(String string, String errorCode)
    {
        super(string);
        this.errorCode = errorCode;
    }

    public AdminCoreException(String string, String errorCode, boolean isFatal)
    {
        super(string);
        this.errorCode = errorCode;
        this.fatal = isFatal;
    }
    
    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }
    
    public String getErrorCode()
    {
        return errorCode;
    }
    
    public void setFatal(boolean fatal)
    {
        this.fatal = fatal;
    }
    
    public boolean isFatal()
    {
        return this.fatal;
    }

}
