package com.jaltatia.cas.servercommunication;

/**
 * Defines methods to retrieve an object from a given URI
 */
public interface ServerCommunicationGetter<R> {
    /**
     * Get an object from the server
     * @return the returned object
     * @throws ServerCommunicationException
     */
    public R get() throws ServerCommunicationException;
}
