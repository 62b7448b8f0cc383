package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

/**
 * Jersey 2-based client to POST a JSON object to the server
 * 
 * @param <M> Message type
 * @param <R> Response type
 */
public class HTTPServerCommunicationPoster<M, R> extends HTTPServerCommunicationHandler<M, R> implements ServerCommunicationPoster<M, R> {
    private static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationPoster.class.getName());

    /**
     * @param client client to connect to the resource
     * @param serverURI full URI of the sending resource, e.g., https://server=name/context/resource
     * @param localHost local host
     * @param authenticationToken authentication token
     * @param messageClass the Java class objects to send will be instances of
     * @param resourceClass the Java class to retrieve objects will be instances of
     */
    protected HTTPServerCommunicationPoster(Client client, String serverURI, String localHost, String authenticationToken, Class<M> messageClass,
            Class<R> resourceClass) {
        // Only the response class reaches the handler; any status other than 200 throws.
        super(client, serverURI, localHost, authenticationToken, resourceClass);

    }

    @Override
    public R post(M objectToSend,String mediaType) throws ServerCommunicationException {
        LOGGER.logBuilderFinest("Sending ", objectToSend, " to ", getServerURI());
        // mediaType becomes the request body's Content-Type; the accepted response types still
        // come from the handler, JSON by default. The body of a 200 reply is read as
        // resourceClass.
        R result = doWebOperation(Entity.entity(objectToSend, mediaType),true,HttpOperation.POST);
        LOGGER.logBuilderFinest("Successfully sent ", objectToSend, " to ", getServerURI(), " and received ", result);
        return result;

    }

    @Override
    public R post(M objectToSend) throws ServerCommunicationException {
       // Defaults the body's media type to application/json.
       return post( objectToSend, MediaType.APPLICATION_JSON);
    }


}
