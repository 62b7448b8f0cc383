/*
 * Forwards a spaces gateway reconnection to another cluster node over HTTPS. The public
 * constructor builds a JAX-RS client from a hostname verifier, the local host name and an
 * authentication token through HTTPServerCommunicationFactory, while the protected one takes a
 * ready client. Each reconnectionRedirect call posts an empty JSON body to the reconnect endpoint
 * of the node named by the given FQDN, at the internode port fixed at construction.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.cluster.service.client.ClusterServiceClient;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;

import java.net.URI;

import javax.net.ssl.HostnameVerifier;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.uri.internal.JerseyUriBuilder;

/**
 * The client tasked with sending spaces gateway reconnection notification to node hosting the respective end user
 * spaces gateway connection.
 */
public class SpacesGatewayReconnectionInternodeClient {
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterServiceClient.class.getName());
    private static final String URI_SCHEME = "https";
    private static final String APPLICATION_NAME;
    private static final String SPACES_GATEWAY_INTERNODE_RELATIVE_PATH = "internode/spacesgateway";
    private static final String RECONNECT_INTERNODE_RELATIVE_PATH = "reconnect";

    static {
        // Read once per class load from a system property, defaulting to "csa"; it becomes the
        // first path segment of every target URI.
        APPLICATION_NAME = System.getProperty("com.jaltatia.cas.oamp.webapp.name", "csa");
    }

    private final Client restClient;
    private final int internodePort;

    public SpacesGatewayReconnectionInternodeClient(HostnameVerifier hostnameVerifier, String localhost,
            String authenticationToken, int internodePort) {
        this(HTTPServerCommunicationFactory.makeClient(hostnameVerifier, localhost, authenticationToken), internodePort);
    }

    protected SpacesGatewayReconnectionInternodeClient(Client client, int internodePort) {
        this.restClient = client;
        this.internodePort = internodePort;
    }

    public Response reconnectionRedirect(String fqdn) {
        // Each builder call fills its own URI component, so the call order does not matter; with
        // the default name the result has scheme https, host fqdn, the internode port and path
        // csa/internode/spacesgateway/reconnect.
        URI targetUri = new JerseyUriBuilder().scheme(URI_SCHEME).path(APPLICATION_NAME)
                .path(SPACES_GATEWAY_INTERNODE_RELATIVE_PATH).path(RECONNECT_INTERNODE_RELATIVE_PATH).port(internodePort)
                .host(fqdn).build();

        LOGGER.logBuilderFine("Redirect reconnection request to ", targetUri);
        // The Response is returned unread, so the caller owns it and should close it after
        // checking the status.
        return restClient.target(targetUri).request().post(Entity.json(""));
    }
}
