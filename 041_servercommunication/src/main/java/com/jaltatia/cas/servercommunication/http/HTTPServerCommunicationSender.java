/*
 * Sends messages to a server by HTTP POST without reading a reply body, logging at finest level
 * before and after each send. Callers use the single-argument send for JSON or the two-argument
 * send for a chosen content type, and both reach the inherited doWebOperation.
 */
package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationSender;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;

/**
 * An HTTP server communicator that is meant to basically send only.
 * 
 * @param <M> The message type to send
 */
public class HTTPServerCommunicationSender<M> extends HTTPServerCommunicationHandler<M, Object> implements ServerCommunicationSender<M> {

    private static final Logger LOGGER =
        LoggerManager.getLogger(HTTPServerCommunicationSender.class.getName());

    /**
     * Object.class is passed as the handler's response type, since a send returns nothing to the
     * caller.
     */
    protected HTTPServerCommunicationSender(Client client, String serverURI,
                                                 String localHost, String authenticationToken,
                                                 Class<M> messageType) {
        // No return type per sending a message
        super(client, serverURI, localHost, authenticationToken, Object.class);
    }

    @Override
    public void send(M objectToSend) throws ServerCommunicationException {
        // Defaults the content type to "application/json".
        send(objectToSend, "application/json");
    }

    @Override
    public void send(M objectToSend, String contentType) throws ServerCommunicationException {
        LOGGER.logBuilderFinest("Sending ", objectToSend, " to ", this.getServerURI());
        // If doWebOperation throws, the exception propagates from send and the success log below
        // is skipped.
        doWebOperation(Entity.entity(objectToSend, contentType), false, HttpOperation.POST);
        LOGGER.logBuilderFinest("Successfully sent ", objectToSend, " to ",
                this.getServerURI());
    }

}
