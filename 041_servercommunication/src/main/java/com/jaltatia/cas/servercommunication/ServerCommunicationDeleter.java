package com.jaltatia.cas.servercommunication;

/**
 * Defines methods to delete
 */
public interface ServerCommunicationDeleter
{
	/**
	 * Delete on the server
	 * 
	 * @throws ServerCommunicationException
	 * 
	 */
	void delete() throws ServerCommunicationException;
}
