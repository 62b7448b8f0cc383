package com.jaltatia.cas.servercommunication;

/**
 * Defines methods to send objects to a given URI
 */
public interface ServerCommunicationSender<M> {
    /**
     * Send an object to the server using "application/json" media type.
     * @param objectToSend object to send
     * @throws ServerCommunicationException
     */
    public void send(M objectToSend) throws ServerCommunicationException;

    /**
     * Send an object to the server
     * @param objectToSend object to send
     * @param mediaType media type to use for subsequencial call
     * @throws ServerCommunicationException
     */
    public void send(M objectToSend, String mediaType) throws ServerCommunicationException;
}
