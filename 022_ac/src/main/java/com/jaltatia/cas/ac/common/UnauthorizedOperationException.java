package com.jaltatia.cas.ac.common;

/**
 * 
 * Exception representing the attempt of a user to do something not allowed to do with the running privilege
 * 
 */
public class UnauthorizedOperationException extends Exception
{

	private static final long serialVersionUID = 1L;
	
	// Constructor
	public UnauthorizedOperationException()
	{
		// An empty message means getMessage() returns "" rather than null.
		super("");
	}
	
	// Constructor with message 
	public UnauthorizedOperationException(String message)
	{
		super(message);
	}
	
}
