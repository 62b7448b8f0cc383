package com.jaltatia.cas.servercommunication;

import javax.ws.rs.core.Response;

/**
 * Thrown when there are server communication errors when sending messages
 */
public class ServerCommunicationException extends Exception
{
	/**
	 * Null for every constructor that takes no status.
	 */
	private final Response.StatusType status;
	private static final long serialVersionUID = 1L;
	private String originalResponse;

	/**
	 * @param message message
	 */
	public ServerCommunicationException(String message)
	{
		// The cast picks the status overload; a bare null would match both two-argument
		// constructors and not compile.
		this((Response.StatusType) null, message);
	}

	public ServerCommunicationException(String message, String theOriginalResponse)
	{
		this((Response.StatusType) null, message);
		this.originalResponse = theOriginalResponse;

	}

	/**
	 * @param status status to set
	 * @param message message
	 */
	public ServerCommunicationException(Response.StatusType status, String message)
	{
		super(message);
		this.status = status;
	}

	public ServerCommunicationException(Response.StatusType status, String message, String theOriginalResponse)
	{
		super(message);
		this.status = status;
		this.originalResponse = theOriginalResponse;
	}

	/**
	 * @param message message
	 * @param cause cause
	 */
	public ServerCommunicationException(String message, Throwable cause)
	{
		// This resolves to the Response.Status overload because cause is a Throwable, so the
		// status stays null.
		this(null, message, cause);

	}

	public String getOriginalResponse()
	{
		// Null unless a constructor was given an original response.
		return originalResponse;
	}

	/**
	 * @param status status to set
	 * @param message message
	 * @param cause cause
	 */
	public ServerCommunicationException(Response.Status status, String message, Throwable cause)
	{
		super(message, cause);
		this.status = status;
	}

	/**
	 * @return status set in this exception
	 */
	public Response.StatusType getStatus()
	{
		return status;
	}
}
