/*
 * Serves two read-only JSON views taken straight from the revocation store: the stored
 * configuration, and the list of all servers with their status. Every request reads the store
 * again, and nothing is cached here. Access is limited to the listed administrative and auditing
 * roles. A store failure is logged and answered with a 500 and a short text body, so the details
 * stay in the log.
 */
package com.jaltatia.cas.certificate.revocation.service.resource;

import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import org.glassfish.jersey.server.ResourceConfig;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Read access to the certificate revocation checking: GET /certificaterevocation/configuration
 * (validation and method) and GET /certificaterevocation/status (the last result per server).
 */
@RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN" })
@Path("/certificaterevocation")
@Produces(MediaType.APPLICATION_JSON)
public class CertificateRevocationResource {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateRevocationResource.class.getName());

    @GET
    @Path("/configuration")
    public Response getConfiguration() {
        try {
            // If no configuration is stored the entity is null, and Response.ok(null) yields a 200
            // with no body rather than an error.
            return Response.ok(CertRevocationStoreHolder.getCertificateRevocationStore().getCertificateRevocationConfig()).build();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to read the certificate revocation configuration");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Unable to read the configuration").build();
        }
    }

    @GET
    @Path("/status")
    public Response getStatus() {
        try {
            // The servers are serialized exactly as the store returns them, so their order and
            // fields are the store's.
            return Response.ok(CertRevocationStoreHolder.getCertificateRevocationStore().getAllServers()).build();
        } catch (CommonDataStoreException e) {
            // Only the checked store exception is handled here; other exceptions are left to the
            // JAX-RS runtime.
            LOGGER.logException(e, "Unable to read the certificate revocation status");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Unable to read the status").build();
        }
    }

    // Registered as a class, so a new resource is created per request and holds no state between
    // calls.
    public static void registerWithApplication(ResourceConfig config) {
        config.register(CertificateRevocationResource.class);
    }
}
