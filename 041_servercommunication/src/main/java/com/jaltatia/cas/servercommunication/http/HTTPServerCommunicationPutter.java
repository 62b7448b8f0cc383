package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationPutter;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

/**
 * Jersey 2-based client to PUT  a JSON object to the server
 * 
 * @param <M> Message type
 * @param <R> Response type
 */
public class HTTPServerCommunicationPutter<M, R> extends HTTPServerCommunicationHandler<M, R> implements ServerCommunicationPutter<M, R> {
    private static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationPutter.class.getName());

    /**
     * @param client client to connect to the resource
     * @param resourceURI full URI of the sending resource, e.g., https://server=name/context/resource
     * @param localHost local host
     * @param authenticationToken authentication token
     * @param resourceType the Java class to retrieve objects will be instances of
     */

    protected HTTPServerCommunicationPutter(Client client, String resourceURI, String localHost, String authenticationToken, Class<R> resourceType) {
        // Only the response type reaches the handler, which reads every reply body as it.
        super(client, resourceURI, localHost, authenticationToken, resourceType);
    }


    @Override
    public R put(M objectToSend) throws ServerCommunicationException {
        // Defaults the body's media type to application/json.
        return put(objectToSend,MediaType.APPLICATION_JSON);
    }

    @Override
    public R put(M objectToSend,String mediaType) throws ServerCommunicationException {
        LOGGER.logBuilderFinest("Putting ", objectToSend, " to ", getServerURI());
        // mediaType sets the request body's Content-Type, independent of the accepted response
        // types; only a 200 status succeeds, and its body is read as resourceType.
        R result = doWebOperation(Entity.entity(objectToSend, mediaType),true,HttpOperation.PUT);
        LOGGER.logBuilderFinest("Successfully put ", objectToSend, " to ", getServerURI(), " and received ", result);
        return result;
    }

}
