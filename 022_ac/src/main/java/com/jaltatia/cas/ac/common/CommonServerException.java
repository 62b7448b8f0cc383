package com.jaltatia.cas.ac.common;

/**
 * Checked exception for common server errors.
 */
public class CommonServerException extends Exception
{
    private static final long serialVersionUID = -4379649467116897433L;

    /**
     * Constructor.
     */
    public CommonServerException()
    {
    }

    /**
     * Constructor that will build a new instance of {@link CommonServerException}.
     * 
     * @param cause cause throwable.
     */
    public CommonServerException( Throwable cause )
    {
        // Takes its message from the cause, so the cause must not be null, or a
        // NullPointerException is thrown.
        super( cause.getMessage(), cause );
    }

    /**
     * Constructor that will build a new instance of {@link CommonServerException}.
     * 
     * @param message error message.
     * @param cause cause throwable.
     */
    public CommonServerException( String message, Throwable cause )
    {
        // The message is kept as given and need not match the cause's message.
        super( message, cause );
    }

    /**
     * Constructor that will build a new instance of {@link CommonServerException}.
     * 
     * @param message error message.
     */
    public CommonServerException( String message )
    {
        super( message );
    }
}
