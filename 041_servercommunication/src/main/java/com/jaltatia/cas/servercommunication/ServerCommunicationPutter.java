package com.jaltatia.cas.servercommunication;

/**
 * Defines methods to put an object to a given URI and to retrieve an object as the result
 */
public interface ServerCommunicationPutter<M, R> {
    /**
     * Put an object to the server and retrieve an object as the result using application/json media type
     * @param objectToSend object to send
     * @return the returned object
     * @throws ServerCommunicationException
     */
    public R put(M objectToSend) throws ServerCommunicationException;

    /**
     * Put an object to the server and retrieve an object as the result
     * @param objectToSend object to send
     * @param mediaType media type to use for subsequencial call
     * @return the returned object
     * @throws ServerCommunicationException
     */
    public R put(M objectToSend, String mediaType) throws ServerCommunicationException;

}
