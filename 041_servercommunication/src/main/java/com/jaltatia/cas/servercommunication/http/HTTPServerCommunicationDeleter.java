package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationDeleter;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;

import javax.ws.rs.client.Client;

/**
 * Jersey 2-based Implementation of a ServerCommunicationDeleter
 * 
 * 
 * Class is defined to process deletion request to the server
 * 
 */
public class HTTPServerCommunicationDeleter extends HTTPServerCommunicationHandler<Object, Object> implements ServerCommunicationDeleter {

    private static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationDeleter.class.getName());

    /**
     * @param theClient client to connect to the resource
     * @param theResourceURI full URI of the sending resource, e.g., https://server=name/context/resource
     */
    protected HTTPServerCommunicationDeleter(Client theClient, String theResourceURI, String localHost, String authenticationToken) {
        // Object.class is passed as the response type, which delete never reads.
        super(theClient, theResourceURI,localHost,authenticationToken, Object.class);
    }

    @Override
    public void delete() throws ServerCommunicationException {
        LOGGER.logBuilderFinest("Deleting on ", getServerURI());
        // No entity is sent and no body is read; any status other than 200 throws before the
        // success log.
        doWebOperation(null, false,HttpOperation.DELETE);
        // Reached only when the call did not throw.
        LOGGER.logBuilderFinest("Successfully deleted on ", getServerURI());
    }

}
