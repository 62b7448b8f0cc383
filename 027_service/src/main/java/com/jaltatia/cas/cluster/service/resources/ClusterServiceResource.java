/*
 * Serves the cluster endpoints that ClusterServiceClient calls on other nodes. The certificate
 * handlers and SYNC_CA hand the servlet request to SecurityGateway to get an interface, key store
 * or trust store manager for a component, which also decides authorization. SYNC_CA runs within
 * the request, while REPAIR_DB is queued on the static CommandExecutionList, whose status endpoint
 * later reports whether it is still running. In most handlers an IllegalArgumentException, such as
 * an unknown component or command name, becomes a 400 plain-text reply and an authorization
 * failure a 401; other checked failures are wrapped in ClusterServiceServerException.
 */
package com.jaltatia.cas.cluster.service.resources;

import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.CERTIFICATE_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.CLUSTER_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.COMMAND_RESOURCE;
import static com.jaltatia.cas.cluster.service.ClusterServiceRESTConstants.STATUS_RESOURCE;

import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.cluster.service.ClusterCommand;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.exception.SecurityServiceException;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceManager;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.security.keystore.TrustStoreManager;
import com.jaltatia.cas.security.keystore.dto.DisplayInterfaceItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.audit.CassandraRepairRunner;

import java.io.IOException;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * RESTful Cluster Service implementation. 
 * The RESTful resource adapts the SecurityGateway interface to HTTP protocol to be called 
 * by other nodes of the cluster. 
 */
@Path(CLUSTER_RESOURCE)
public class ClusterServiceResource {
    private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterServiceResource.class.getName());
    private static final String SEPARATOR = ": ";
    
    /**
     * Read once at class load from the application.name system property and checked only by
     * getAllCerts.
     */
    private static final String APPLICATION_NAME = System.getProperty("application.name");
   
    /**
     * Static, so a status request finds the REPAIR_DB run queued by an earlier command request
     * even when the two are served by different resource instances.
     */
    private static final CommandExecutionList EXECUTION_LIST = new CommandExecutionList();
    
    /**
     * Get certificates.
     * @param request the servlet request
     * @return certificate information
     * @throws ClusterServiceServerException
     */
    @GET
    @Path(CERTIFICATE_RESOURCE)
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllCerts(@Context HttpServletRequest request) throws ClusterServiceServerException {
        // The return value is discarded; only the lookup matters here.
        Applications.getByLongName(APPLICATION_NAME); //validates
        LOGGER.logBuilderFine("Get certificates called by " + request.getRemoteUser());
        List<DisplayInterfaceItemDto> result = new ArrayList<>();
        // Fixed order REST, CLUSTER, OAM; the JSON list the client's getCertificates reads follows
        // this order.
        List<Component> components = new ArrayList<Component>(Arrays.asList(
                Component.REST,
                Component.CLUSTER,
                Component.OAM
                ));
        for (Component component : components) {
            // One failing component stops the whole listing: a certificate error or bad argument
            // throws, and a 401 returns at once, dropping items already gathered.
            try {
                InterfaceManager iManager= (InterfaceManager)SecurityGateway.getInstance().requestInterface(request, InterfaceType.INTERFACE, component);
                result.add(new DisplayInterfaceItemDto(component, iManager.getCertificateItem()));
            } catch (CASCertificateException | IllegalArgumentException e) {
                LOGGER.logException(e, "Failed to fetch details for ", component, SEPARATOR, e);
                throw new ClusterServiceServerException("Failed to fetch details for " + component + SEPARATOR + e.getMessage(), e);
            } catch (UnauthorizedOperationException e) {
                return processUnauthorizedOperationException(e);
            }
        }
        return Response.ok(result).build();
    }
    
    /**
     * Get certificate of a component
     * @param strComponent the component
     * @param password the password to protect the certificate 
     * @param request the servlet request
     * @param response the HTTP servlet response
     * @return response
     * @throws ClusterServiceServerException
     */
    @GET
    @Path(CERTIFICATE_RESOURCE+"/{component}")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response getCertForComponent(@PathParam("component") String strComponent, @QueryParam("password") String password, @Context HttpServletRequest request, @Context HttpServletResponse response) throws ClusterServiceServerException {
        try {
            // valueOf is case-sensitive, so rest instead of REST throws IllegalArgumentException,
            // which the catch turns into 400.
            Component component = Component.valueOf(strComponent);
            InterfaceManager iManager = (InterfaceManager) SecurityGateway.getInstance().requestInterface(request, InterfaceType.INTERFACE, component);
            // Set before the output stream is written, since headers cannot change once the
            // PKCS#12 bytes have been sent.
            response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename="+strComponent);
            ServletOutputStream outputStream = response.getOutputStream();
            // The password protects the exported store and is the same one the client passes to
            // KeyStore.load, so both sides must agree on it and on PKCS#12.
            iManager.exportPKCS12Certificate(password, outputStream);
        } catch (CASCertificateException | IOException e) {
            LOGGER.logException(e, "Failed to fetch certificate for ", strComponent, SEPARATOR, e);
            throw new ClusterServiceServerException("Failed to fetch certificate for " + strComponent + SEPARATOR + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            return processIllegalArgumentException(e, strComponent);
        } catch (UnauthorizedOperationException e) {
            return processUnauthorizedOperationException(e);
        }
        return Response.ok().build();
    }
    
    /**
     * Assign the certificate with the given alias from the system key store
     * to the specified component of the node.
     * @param strComponent the component name
     * @param alias the certificate alias
     * @param request the servlet request
     * @return response
     * @throws ClusterServiceServerException
     */
    @POST
    @Path(CERTIFICATE_RESOURCE+"/{component}")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    public Response assignCert(
            @PathParam("component") String strComponent,
            @FormParam("alias") String alias,
            @Context HttpServletRequest request
            ) throws ClusterServiceServerException {
        try {
            Component component = Component.valueOf(strComponent);
            // Both managers are requested before anything is read, so an unauthorized caller is
            // rejected before the SYSTEM key store is touched; the key and chain under the alias
            // are then copied onto the target component.
            KeyStoreManager ksManager = (KeyStoreManager)SecurityGateway.getInstance().requestInterface(request, InterfaceType.KEYSTORE, Component.SYSTEM);
            InterfaceManager iManager = (InterfaceManager)SecurityGateway.getInstance().requestInterface(request, InterfaceType.INTERFACE, component);
            Key key =ksManager.getKey(alias);
            Certificate[] cert = ksManager.getCertificate(alias);
            iManager.setCertificate(cert, key);
            // Written only after setCertificate returns; the failure event below uses the raw path
            // string because component is scoped inside the try.
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE, request.getRemoteUser(), component, null, null, null, null));
        } catch (CASCertificateException e) {
            SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.ASSIGN_CERTIFICATE_FAILED, request.getRemoteUser(), strComponent, null, null, null, e.getMessage()));
            LOGGER.logException(e, "Failed to assign certificate to ", strComponent, SEPARATOR, e);
            throw new ClusterServiceServerException("Failed to assign certificate to " + strComponent + SEPARATOR + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            return processIllegalArgumentException(e, strComponent);
        } catch (UnauthorizedOperationException e) {
            return processUnauthorizedOperationException(e);
        }
        return Response.ok().build();
    }
    
    /**
     * Execute system command on the node 
     * @param strCommand command name to be executed
     * @param request the servlet request
     * @return response
     * @throws ClusterServiceServerException
     */
    @POST
    @Path(COMMAND_RESOURCE+"/{command}")
    public Response handleCommand(@PathParam("command") String strCommand, @Context HttpServletRequest request) throws ClusterServiceServerException {
        LOGGER.logBuilderInfo("Getting command request: ", strCommand);
        try {
            // Example: POST .../command/REPAIR_DB queues the repair and returns 200 at once,
            // .../command/SYNC_CA returns 200 only after the sync, and .../command/FOO gets 400
            // from valueOf.
            ClusterCommand command = ClusterCommand.valueOf(strCommand);
            if (ClusterCommand.SYNC_CA == command) {
                handleSyncCACommand(request);
            } else if (ClusterCommand.REPAIR_DB == command) {
                // A ClusterServiceServerException for a REPAIR_DB already running is not caught
                // here and leaves the method unchanged.
                handleRepairDBCommand(command);
            } else {
                // Reached only if ClusterCommand gains a constant with no branch above; answered
                // with 400 like an unknown name.
                throw new IllegalArgumentException("Unsupported command: " + strCommand);
            }
        } catch (CASCertificateException | SecurityServiceException | IOException | CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to execute command ", strCommand, SEPARATOR, e);
            throw new ClusterServiceServerException("Failed to execute command " + strCommand + SEPARATOR + e.getMessage(), e);
        } catch (IllegalArgumentException e) {
            return processIllegalArgumentException(e, strCommand);
        } catch (UnauthorizedOperationException e) {
            return processUnauthorizedOperationException(e);
        }
        return Response.ok().build();
    }

    /**
     * Execute synchronous command: SYNC_CA
     * @param request the servlet request
     * @throws UnauthorizedOperationException
     * @throws CASCertificateException
     */
    private void handleSyncCACommand(HttpServletRequest request) throws UnauthorizedOperationException, CASCertificateException {
        // Needs authorization for the SYSTEM trust store; an UnauthorizedOperationException
        // propagates to handleCommand, which answers 401.
        TrustStoreManager tsManager = (TrustStoreManager) SecurityGateway.getInstance().requestInterface(request, InterfaceType.TRUSTSTORE, Component.SYSTEM);
        tsManager.sync();
        LOGGER.info("Truststores were synced successfully");
    }

    /**
     * Execute DB repair command: REPAIR_DB
     * @param command the command to be asynchronously executed
     * @throws IOException
     * @throws SecurityServiceException
     * @throws CommonDataStoreException
     * @throws ClusterServiceServerException
     */
    private void handleRepairDBCommand(ClusterCommand command) throws IOException, SecurityServiceException, CommonDataStoreException, ClusterServiceServerException {
        // A new CassandraRepairRunner is built per request, before the list checks whether a
        // repair is already running, and the list runs it on its pool.
        EXECUTION_LIST.addCommand(command, new CassandraRepairRunner());
    }
    

    /**
     * Get the status of the command execution.
     * @param strCommand the command to be checked for execution
     * @return response
     * @throws ClusterServiceServerException
     */
    @GET
    @Path(STATUS_RESOURCE+"/{command}")
    public Response handleStatus(@PathParam("command") String strCommand) throws ClusterServiceServerException {
        try {
            LOGGER.logBuilderInfo("Getting status request for command: ", strCommand);
            ClusterCommand command = ClusterCommand.valueOf(strCommand);
            // Only REPAIR_DB is tracked; SYNC_CA finishes inside its request and has no status, so
            // asking for it gets 400.
            if (ClusterCommand.REPAIR_DB != command) {
                throw new IllegalArgumentException("Unsupported command for getting status: " + strCommand);
            }
            // Throws ClusterServiceServerException if the finished repair failed; that is not
            // caught here, and only one status request sees the failure because the entry is
            // removed as it is read.
            boolean isRun = EXECUTION_LIST.isCommandRunning(command);
            LOGGER.logBuilderInfo("Command execution status: ", strCommand, ": ", isRun);
            // The boolean is the entity the client's isCommandRunning reads as a Boolean.
            return Response.ok(isRun).build();
        } catch (IllegalArgumentException e) {
            return processIllegalArgumentException(e, strCommand);
        }
    }

    /**
     * Shared 400 reply whose plain-text body echoes the rejected value together with the exception
     * message.
     */
    private Response processIllegalArgumentException(IllegalArgumentException e, String value) {
        LOGGER.logException(e, "Invalid parameter value ", value, SEPARATOR, e);
        return Response.status(Response.Status.BAD_REQUEST).entity("Invalid parameter value " + value + SEPARATOR + e.getMessage()).type(MediaType.TEXT_PLAIN_TYPE).build();
    }

    /**
     * Shared 401 reply; the client's processResponseError copies this text into its exception
     * message.
     */
    private Response processUnauthorizedOperationException(UnauthorizedOperationException e) {
        LOGGER.logException(e, "Not authorized access: ", e);
        return Response.status(Response.Status.UNAUTHORIZED).entity("Not authorized access: " + e.getMessage()).type(MediaType.TEXT_PLAIN_TYPE).build();
    }

    /**
     * Add this resource to Jersey2 the ResourceConfig
     * @param config the configuration
     */
    public static void registerWithApplication(ResourceConfig config) {
        // Registers by package scan, so every resource and provider class in this package is
        // picked up, not only this one.
        config.packages(ClusterServiceResource.class.getPackage().getName());
    }
}
