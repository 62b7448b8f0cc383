package com.jaltatia.cas.servercommunication;

/**
 * Thrown when there are server authentication errors
 */
public class ServerCommunicationAuthenticationException extends ServerCommunicationException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message message
	 */
	public ServerCommunicationAuthenticationException(String message)
	{
		// Status and original response stay null; 401 and 403 replies are raised as this type.
		super(message);
	}

	/**
	 * @param message message
	 * @param cause cause
	 */
	public ServerCommunicationAuthenticationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
