package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationGetter;

import javax.ws.rs.client.Client;

/**
 * Jersey 2-based Implementation of a ServerCommunicationGetter Class is defined to process GET request to the server
 * 
 */
public class HTTPServerCommunicationGetter<R> extends HTTPServerCommunicationHandler<Object, R> implements ServerCommunicationGetter<R> {

    private static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationGetter.class.getName());

    /**
     * @param client client to connect to the resource
     * @param resourceURI full URI of the sending resource, e.g., https://server=name/context/resource
     * @param resourceClass the Java class to retrieve objects will be instances of
     */
    protected HTTPServerCommunicationGetter(Client client, String resourceURI, String localHost, String authenticationToken, Class<R> resourceClass) {
        // When both localHost and token are non-null, they are sent as headers on every GET.
        super(client, resourceURI, localHost, authenticationToken, resourceClass);

    }

    @Override
    public R get() throws ServerCommunicationException {
        LOGGER.logBuilderFinest("Getting from ", getServerURI());
        // No entity is sent; a 200 reply body is read as resourceClass, and any other status
        // throws before the success log.
        R result = doWebOperation(null,true,HttpOperation.GET);
        LOGGER.logBuilderFinest("Successfully got ", result, " from ", getServerURI());
        return result;
    }

}
