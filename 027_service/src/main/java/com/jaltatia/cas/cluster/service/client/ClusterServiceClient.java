/*
 * Calls the cluster REST endpoints of another node through a JAX-RS client and wraps failures in
 * ClusterServiceException. Each call builds a URL from the configured scheme and port, the node
 * address and an application-name root, sends a GET or a form POST, and reads a JSON list, a
 * boolean or PKCS#12 bytes. Failures are split three ways: bad URLs, connection or entity-reading
 * errors, and non-OK responses whose body text goes into the message. A command the remote node
 * runs in the background, such as REPAIR_DB, is started with startCommand and then polled with
 * isCommandRunning until that returns false.
 */
package com.jaltatia.cas.cluster.service.client;

import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.ALIAS_PARAM;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.CERTIFICATE_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.CLUSTER_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.COMMAND_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.PASSWORD_PARAM;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.STATUS_RESOURCE;

import com.jaltatia.cas.cluster.service.ClusterCommand;
import com.jaltatia.cas.cluster.service.ClusterServiceException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.configuration.StoreType;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * Client of node-to-node RESTful Cluster Service interface. Adapting interface
 * of SecurityGateway to the REST communication.
 */
public class ClusterServiceClient {
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterServiceClient.class.getName());
    
    /**
     * Read once when the class loads, from the com.jaltatia.cas.clusterservice.scheme and .port
     * system properties; without them every URL uses https on port 8447, and later changes to the
     * properties have no effect.
     */
    public static final String CLUSTER_SERVICE_SCHEME = System.getProperty("com.jaltatia.cas.clusterservice.scheme", "https");
    public static final int CLUSTER_SERVICE_PORT = Integer.getInteger("com.jaltatia.cas.clusterservice.port", 8447);
    
    private static final String FROM = " from ";
    private static final String SEPARATOR = ": ";
    
    private final Client client;

    /**
     * Constructs the client.
     * 
     * @param hostnameVerifier the host name verifier
     * @param localhost the local host
     * @param authenticationToken the authentication token
     */
    public ClusterServiceClient(HostnameVerifier hostnameVerifier, String localhost, String authenticationToken) {
        // Passes the verifier, local host name and token to HTTPServerCommunicationFactory to
        // build the client, then goes through the protected constructor so the JSON feature gets
        // registered.
        this( HTTPServerCommunicationFactory.makeClient(hostnameVerifier, localhost, authenticationToken) );
    }

    /**
     * Lets a subclass or test supply a ready client; registration changes that supplied client's
     * configuration in place.
     */
    protected ClusterServiceClient(Client client) {
        this.client = client;
        this.client.register(JacksonFeature.class); /*to read json response via ObjectMapper*/
    }
    
    // ------------------------------------------------------------------
    //  Cluster Service Calls
    // ------------------------------------------------------------------
    
    /**
     * Get certificate information of another node
     * 
     * @param nodeAddress the node address
     * @param applicationName the application name used as the root of the resource path
     * @return certificate information
     * @throws ClusterServiceException
     */
    public List<DisplayInterfaceItemDto> getCertificates(String nodeAddress, String applicationName) throws ClusterServiceException {
        // Declared outside the try so finally can close it; it stays null when the failure happens
        // before the request is sent.
        Response response = null;
        try {
            URL url = new URL(CLUSTER_SERVICE_SCHEME, nodeAddress, CLUSTER_SERVICE_PORT,
                    "/" + applicationName + CLUSTER_RESOURCE + CERTIFICATE_RESOURCE);
            
            LOGGER.logBuilderFine("Getting certificate file info from URL ", url);
            WebTarget target = client.target(url.toURI());
            response = target.request().get(Response.class);
            // A non-OK status is an error; processResponseError reads the body as text for the
            // message before finally closes the response.
            if (!response.getStatusInfo().equals(Response.Status.OK)) {
                throw processResponseError(nodeAddress, response, "getCertificates");
            }
            // The anonymous GenericType keeps the List element type at run time so Jackson can map
            // each JSON object to a DisplayInterfaceItemDto; the server's getAllCerts builds one
            // entry per component.
            List<DisplayInterfaceItemDto> result = response.readEntity(new GenericType<List<DisplayInterfaceItemDto>>() {});
            LOGGER.logBuilderFine("Successful certificate file info retrieval from URL ", url);
            return result;
        } catch (MalformedURLException | URISyntaxException e) {
            throw processURLException(e, nodeAddress);
        } catch (ProcessingException e) {
            throw processProcessingException(e, nodeAddress);
        } finally {
            // Runs on success and on every exception path, so the connection is released whether
            // the entity was read or an error was thrown.
            closeResponse(response);
        }
    }

    /**
     * Assign certificate for another node
     * 
     * @param nodeAddress the node address
     * @param applicationName the application name used as the root of the resource path
     * @param component the component type
     * @param alias the certificate alias
     * @throws ClusterServiceException
     */
    public void assignCertificate(String nodeAddress, String applicationName, Component component, String alias)  throws ClusterServiceException {
        Response response = null;
        try {
            // The component's string form is the last path segment; the server parses it with
            // Component.valueOf, so it has to match a constant name or the server answers 400.
            URL url = new URL(CLUSTER_SERVICE_SCHEME, nodeAddress, CLUSTER_SERVICE_PORT,
                    "/" + applicationName + CLUSTER_RESOURCE + CERTIFICATE_RESOURCE + "/" + component);
            
            LOGGER.logBuilderFine("Assigning certificate from ", alias, " to  ", component, " url:", url);
            WebTarget target = client.target(url.toURI());
            // The alias travels form-encoded in the body; the receiving node looks it up in its
            // SYSTEM key store and installs that key and chain on the component.
            final Form form = new Form().param(ALIAS_PARAM, alias);
            response = target.request().post(Entity.form(form));
            if (!response.getStatusInfo().equals(Response.Status.OK)) {
                throw processResponseError(nodeAddress, response, "assignCertificate:" + component + ":" + alias);
            }
            LOGGER.logBuilderFine("Certificate assigned successfully by URL ", url);
        } catch (MalformedURLException | URISyntaxException e) {
            throw processURLException(e, nodeAddress);
        } catch (ProcessingException e) {
            throw processProcessingException(e, nodeAddress);
        } finally {
            closeResponse(response);
        }
    }
    
    /**
     * Get certificate of another node
     * 
     * @param nodeAddress the node address
     * @param applicationName the application name used as the root of the resource path
     * @param component the component type
     * @param password the password to protect the content
     * @return key store with the certificate
     * @throws ClusterServiceException
     */
    public KeyStore getCertificate(String nodeAddress, String applicationName, Component component, String password)
            throws ClusterServiceException {
        final URL url;
        final WebTarget target;
        try {
            url = new URL(CLUSTER_SERVICE_SCHEME, nodeAddress,
                    CLUSTER_SERVICE_PORT, "/" + applicationName + CLUSTER_RESOURCE
                            + CERTIFICATE_RESOURCE + "/" + component);

            // the query carries the password, so only the path is logged
            LOGGER.logBuilderFine("Getting certificate for ", component,
                    " from ", nodeAddress, " path: ", url.getPath());
            // URLEncoder does form encoding, where a space becomes +; replacing that with %20
            // keeps it a space in a query. Example: a b becomes a%20b, while a+b is already a%2Bb
            // and is untouched.
            target = client.target(url.toURI() + "?" + PASSWORD_PARAM + "="
                    + URLEncoder.encode(password, "UTF-8").replace("+", "%20"));
        } catch (MalformedURLException | URISyntaxException | UnsupportedEncodingException e) {
            throw processURLException(e, nodeAddress);
        }
        // Asking for an InputStream rather than a Response makes JAX-RS throw
        // WebApplicationException on a non-success status, caught below; try-with-resources closes
        // the stream on every path.
        try (InputStream response = target.request(MediaType.APPLICATION_OCTET_STREAM).get(InputStream.class)) {
            // Checked before loading because KeyStore.load with a null stream would give an empty
            // key store instead of an error.
            if (response == null) {
                LOGGER.logBuilderError("No data received for ", component,
                        " from ", nodeAddress);
                throw new ClusterServiceException(
                        "No data received for " + component + " from "
                                + nodeAddress);
            }
            // The server exports the component as PKCS#12 protected by this same password, so a
            // wrong password or bad bytes surface as IOException or CertificateException in the
            // last catch.
            KeyStore retVal = KeyStore.getInstance(StoreType.PKCS12.toString());
            retVal.load(response, password.toCharArray());
            LOGGER.logBuilderFine("Certificate retrieved successfully from ", nodeAddress, " path: ", url.getPath());
            return retVal;
        } catch (WebApplicationException e) {
            // Only the status code and reason phrase are used on this path; the error body is not
            // read.
            LOGGER.logBuilderError("Received failure status ", e.getResponse().getStatus(), " from node ", nodeAddress, " on requesting getCertificate:", component);
            throw new ClusterServiceException("Request failed with error: " + e.getResponse().getStatus() + " " + e.getResponse().getStatusInfo().getReasonPhrase(), e);
        } catch (ProcessingException e) {
            throw processProcessingException(e, nodeAddress);
        } catch (KeyStoreException | NoSuchAlgorithmException
                | CertificateException | IOException e) {
            LOGGER.logBuilderError("Failed to handle received certificate data for " + component + " from ", nodeAddress);
            throw new ClusterServiceException("Failed to handle received certificate data for " + component + " from " + nodeAddress + SEPARATOR + e.getMessage(), e);
        }
    }
    
    /**
     * Start the execution of a command on a node. The method will return when 
     * the execution is started(and asynchronously completed). The status of the 
     * execution may be requested via isCommandRunning() method. 
     * 
     * @param nodeAddress the node address
     * @param applicationName the application name used as the root of the resource path
     * @param command the command type
     * @throws ClusterServiceException
     */
    public void startCommand(String nodeAddress, String applicationName, ClusterCommand command) throws ClusterServiceException {
        Response response = null;
        try {
            URL url = new URL(CLUSTER_SERVICE_SCHEME, nodeAddress, CLUSTER_SERVICE_PORT,
                    "/" + applicationName + CLUSTER_RESOURCE + COMMAND_RESOURCE + "/" + command);
            
            LOGGER.logBuilderFine("Executing command ", command, " url:", url);
            WebTarget target = client.target(url.toURI());
            // An empty form still makes this a form POST; the command itself travels only in the
            // path, as in /app/cluster/command/REPAIR_DB.
            Form form = new Form();
            response = target.request().post(Entity.form(form));
            // A 200 only means the server accepted the command: SYNC_CA has already finished by
            // then, while REPAIR_DB was just queued, and a second REPAIR_DB while one runs is
            // rejected.
            if (!response.getStatusInfo().equals(Response.Status.OK)) {
                throw processResponseError(nodeAddress, response, "startCommand:" + command);
            }
            LOGGER.logBuilderFine("Command executed successfully by URL ", url);
        } catch (MalformedURLException | URISyntaxException e) {
            throw processURLException(e, nodeAddress);
        } catch (ProcessingException e) {
            throw processProcessingException(e, nodeAddress);
        } finally {
            closeResponse(response);
        }
    }
    
    /**
     * Get the execution status of the command.
     * @param nodeAddress the node address
     * @param applicationName the application name used as the root of the resource path
     * @param command the command type
     * @return true if the command is executing otherwise false
     * @throws ClusterServiceException
     */
    public boolean isCommandRunning(String nodeAddress, String applicationName, ClusterCommand command) throws ClusterServiceException {
        Response response = null;
        try {
            URL url = new URL(CLUSTER_SERVICE_SCHEME, nodeAddress, CLUSTER_SERVICE_PORT,
                    "/" + applicationName + CLUSTER_RESOURCE + STATUS_RESOURCE + "/" + command);
            
            LOGGER.logBuilderFine("Getting execution status for command ", command, " url:", url);
            
            WebTarget target = client.target(url.toURI());
            response = target.request().get(Response.class);
            if (!response.getStatusInfo().equals(Response.Status.OK)) {
                throw processResponseError(nodeAddress, response, "isCommandRunning:" + command);
            }
            // true means still running. The server drops a finished entry when its status is read,
            // so after one false later calls also give false, and a failed run is reported once as
            // an error instead.
            boolean result = response.readEntity(new GenericType<Boolean>() {});
            LOGGER.logBuilderFine("Command ", command, result ? " is executing" : " has completed", " on ", nodeAddress);
            return result;
        } catch (MalformedURLException | URISyntaxException e) {
            throw processURLException(e, nodeAddress);
        } catch (ProcessingException e) {
            throw processProcessingException(e, nodeAddress);
        } finally {
            closeResponse(response);
        }
    }

    // ------------------------------------------------------------------
    //  Exception handling
    // ------------------------------------------------------------------

    private ClusterServiceException processResponseError(String nodeAddress,
            Response response, String requestName)  {
        // Must run before the caller's finally closes the response, since it consumes the body as
        // text. The three process methods return the exception rather than throw it, so call sites
        // write throw processX(...) and the compiler sees the branch end.
        final String reason = response.readEntity(String.class);
        LOGGER.logBuilderError("Received failure status ", response.getStatus(), " ", reason, " from node ", nodeAddress, " on requesting ", requestName);
        return new ClusterServiceException("Request failed with error: " + response.getStatus() + " " + response.getStatusInfo().getReasonPhrase() + SEPARATOR + reason );
    }

    /**
     * Takes Exception so one helper serves MalformedURLException, URISyntaxException and the
     * encoding error from getCertificate; the cause is kept.
     */
    private ClusterServiceException processURLException(Exception e,
            String nodeAddress) {
        LOGGER.logException(e, "Malformed URL when sending to ", nodeAddress, SEPARATOR, e);
        return new ClusterServiceException("Malformed URL when sending to " + nodeAddress + SEPARATOR + e.getMessage(), e);
    }

    /**
     * JAX-RS raises ProcessingException for connection failures and for entities that cannot be
     * read, such as JSON that does not map to the expected type.
     */
    private ClusterServiceException processProcessingException(
            ProcessingException e, String nodeAddress)  {
        LOGGER.logException(e, "Connection error to ", nodeAddress, SEPARATOR, e);
        return  new ClusterServiceException("Connection error to " + nodeAddress + SEPARATOR + e.getMessage(), e);
    }

    /**
     * Null-safe so finally blocks can call it when no request was sent; a failing close is only
     * logged so it cannot replace the result or the exception already leaving the caller.
     */
    private void closeResponse(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (ProcessingException e) {
                LOGGER.logException(e, "Failed to close response: ", e);
            }
        }
    }

}
