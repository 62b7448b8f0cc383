/*
 * Checked exception with the three usual constructors, so callers must handle it; a wrapped driver
 * failure stays reachable through getCause.
 */
package com.jaltatia.asm.core.exceptions;

/**
 * Thrown by the data manager (e.g. the user store session) when the database cannot be reached
 * or a statement fails.
 */
public class DMException extends Exception
{
    private static final long serialVersionUID = 1L;

    public DMException(String message)
    {
        super(message);
    }

    public DMException(Throwable cause)
    {
        super(cause);
    }

    public DMException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
