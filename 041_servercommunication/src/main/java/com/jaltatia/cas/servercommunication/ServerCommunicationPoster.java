package com.jaltatia.cas.servercommunication;

/**
 * Defines methods to send an object to a given URI and to retrieve an object from the server as the result
 */
public interface ServerCommunicationPoster<M, R> {
    /**
     * Send an object to the server and retrieve an object as the result
     * @param objectToSend object to send
     * @param mediaType media type to use for subsequencial call
     * @return the returned object
     * @throws ServerCommunicationException
     */
    public R post(M objectToSend, String mediaType) throws ServerCommunicationException;

    /**
     * Send an object to the server and retrieve an object as the result using application/json media type
     * @param objectToSend object to send
     * @return the returned object
     * @throws ServerCommunicationException
     */
    public R post(M objectToSend) throws ServerCommunicationException;

}
