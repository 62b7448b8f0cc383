package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.HttpOperation;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationAuthenticationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientProperties;

/**
 * Jersey 2-based client to send requests to the server
 * 
 * @param <M> Message type
 * @param <R> Response type
 */
public abstract class HTTPServerCommunicationHandler<M, R> {
    public static final Logger LOGGER = LoggerManager.getLogger(HTTPServerCommunicationHandler.class.getName());

    private static final String HEADER_REMOTE_ADDR = "remote-addr";
    private static final String HEADER_AUTHENTICATION_TOKEN = "X-jaltatia-authenticationToken";

    private final WebTarget webTarget;

    private final String authenticationToken;

    private final String serverURI;

    private final Class<R> resourceType;

    private final String localHost;

    /**
     * Empty means requests accept application/json only; being a set, it drops duplicates and
     * keeps no order.
     */
    private final Set<String> acceptedMediaTypes = new HashSet<>();
    
    /**
     * Map of client properties to be set on client invocation builder. The keys are property names and values are 
     * property values defined by property names.
     */
    private final Map<String, Object> clientProperties = new HashMap<>();

    /**
     * @param client client to connect to the resource
     * @param resourceURI full URI of the sending resource, e.g., https://server=name/context/resource
     * @param authenticationToken the client authentication token
     * @param resourceType the Java class to retrieve objects will be instances of
     */

    protected HTTPServerCommunicationHandler(Client client, String resourceURI, String localHost, String authenticationToken, Class<R> resourceType) {
        serverURI = resourceURI;
        this.localHost = localHost;
        this.authenticationToken = authenticationToken;
        this.resourceType = resourceType;
        // The target is fixed here; every request from this handler goes to this URI.
        webTarget = client.target(resourceURI);

    }

    public void addAcceptedMediaType(String theResponseType) {
        acceptedMediaTypes.add(theResponseType);
    }

    public void removeAcceptedMediaType(String theResponseType) {
        acceptedMediaTypes.remove(theResponseType);

    }

    @SuppressWarnings("unchecked")
    protected R doWebOperation(Entity<M> objectToSend, boolean expectResponse,HttpOperation httpOperation) throws ServerCommunicationException {

        Response clientResponse = null;
        try {
            Invocation.Builder invocationBuilder;

            // All accepted types go into one Accept list.
            if (!acceptedMediaTypes.isEmpty()) {

                invocationBuilder = webTarget.request(acceptedMediaTypes.toArray(new String[acceptedMediaTypes.size()]));
            } else {
                invocationBuilder = webTarget.request(MediaType.APPLICATION_JSON_TYPE);
            }
  

            if (authenticationToken != null
                    && localHost != null) {
                // Both values are required; if either is null, neither header is added.
                invocationBuilder = invocationBuilder.header(HEADER_AUTHENTICATION_TOKEN, authenticationToken).header(HEADER_REMOTE_ADDR, localHost);
            }
            
            // specifiy client properties if any
            for (Map.Entry<String, Object> propertyEntry : clientProperties.entrySet()) {
                // Entries stay in the map, so they apply to every later call on this handler.
                invocationBuilder.property(propertyEntry.getKey(), propertyEntry.getValue());
            }
            

            switch (httpOperation) {
                case GET:
                    clientResponse = invocationBuilder.get(Response.class);
                    break;
                case POST:
                    clientResponse = invocationBuilder.post(objectToSend, Response.class);
                    break;
                case PUT:
                    clientResponse = invocationBuilder.put(objectToSend, Response.class);
                    break;
                case DELETE:
                    clientResponse = invocationBuilder.delete(Response.class);
                    break;
                default:
                    // Unchecked, so it is not wrapped by the ProcessingException catch.
                    throw new UnsupportedOperationException("Operation " + httpOperation + " is unsupported by the service provider");
            }

            int clientResponseStatus = clientResponse.getStatus();
            // Only 200 counts as success; other 2xx codes such as 201 or 204 also throw.
            if (clientResponseStatus != Response.Status.OK.getStatusCode()) {
                // The body is read first so it can be logged and kept on the exception.
                String responseBody = clientResponse.readEntity(String.class);
                LOGGER.logBuilderFine("Received HTTP error code ", clientResponse.getStatus(), ", response body: ", responseBody);
                if (clientResponseStatus == Response.Status.UNAUTHORIZED.getStatusCode()
                        || clientResponseStatus == Response.Status.FORBIDDEN.getStatusCode()) {
                    // 401 and 403 raise the authentication subclass, which carries neither the
                    // status nor the body.
                    throw new ServerCommunicationAuthenticationException("Call to " + getServerURI() + " failed on HTTP authentication error, status "
                            + clientResponse.getStatus());
                } else {
                    throw new ServerCommunicationException(clientResponse.getStatusInfo(), "Call to " + getServerURI()
                            + " failed on HTTP status " + clientResponseStatus, responseBody);
                }
            }
            // With expectResponse false the body is not read and null is returned.
            if (!expectResponse) {
                clientResponse.close();
                return null;
            }
            return clientResponse.readEntity(resourceType);
        } catch (ProcessingException pe) {
            // Transport and entity mapping failures surface as status 500 with the cause attached.
            throw new ServerCommunicationException(Response.Status.INTERNAL_SERVER_ERROR, "Send to " + getServerURI() + " failed on processing exception "
                    + pe.getMessage(), pe);
        }

    }

    /**
     * @return the server URI this connection was created with
     */
    public String getServerURI() {
        return serverURI;
    }
    
    /**
     * Sets a client property of the underlying client Invocation builder.
     * 
     * @param propertyName 
     *        the name of the property, must not be {@code null}.
     * @param propertyValue 
     *        the property value object, properties that have a {@code null} value are 
     *        considered disabled.
     */
    public void setClientProperty(String propertyName, Object propertyValue) {
        clientProperties.put(propertyName, propertyValue);
    }
    
    /**
     * Sets a connection timeout expressed in milliseconds. 
     * @param timeout the connection timeout
     */
    public void setConnectionTimeout(int timeout) {
        clientProperties.put(ClientProperties.CONNECT_TIMEOUT, timeout);
    }
    
    /**
     * Sets a read timeout expressed in milliseconds. 
     * @param timeout the read timeout
     */
    public void setReadTimeout(int timeout) {
        clientProperties.put(ClientProperties.READ_TIMEOUT, timeout);
    }
}
