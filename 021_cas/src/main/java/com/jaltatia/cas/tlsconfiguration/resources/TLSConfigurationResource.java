/*
 * Serves GET and PUT on the minimum TLS version kept in the configuration store. A save is
 * accepted only for a version in both TLS_VERSIONS and this runtime's SSLContext, and both methods
 * answer with the configuration read back from the store. Store failures are logged and answered
 * with a plain-text 500 that does not include the exception message.
 */
package com.jaltatia.cas.tlsconfiguration.resources;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.tlsconfiguration.common.TLSConfiguration;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.net.ssl.SSLContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * The TLS configuration page's service: reads and saves the lowest TLS protocol version the
 * interfaces accept, kept in the system configuration in Cassandra.
 */
@Path("/tlsconfiguration")
@Produces(MediaType.APPLICATION_JSON)
public class TLSConfigurationResource {

    private static final Logger LOGGER = LoggerManager.getLogger(TLSConfigurationResource.class.getName());

    /** The versions offered, oldest first; the first is the default. */
    private static final List<String> TLS_VERSIONS = Arrays.asList("TLSv1.2", "TLSv1.3");

    @GET
    @RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN" })
    public Response getTLSConfiguration() {
        try {
            return Response.ok(readConfiguration()).build();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while reading the TLS configuration ", e.getMessage());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
                    .entity("Exception while reading the TLS configuration").build();
        }
    }

    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed({ "ADMIN", "SECURITYADMIN" })
    public Response saveTLSConfiguration(TLSConfiguration configuration) {
        // A missing body or a missing version gives null, which no list contains, so the request
        // is rejected with 400.
        String version = configuration == null ? null : configuration.getMinimumTlsVersion();
        // A version that is not offered, such as "TLSv1.1", is rejected, and so is "TLSv1.3" if
        // this runtime does not support it.
        if (!getSupportedTlsVersions().contains(version)) {
            return Response.status(Response.Status.BAD_REQUEST).type(MediaType.TEXT_PLAIN)
                    .entity("The minimum TLS version must be one of " + getSupportedTlsVersions()).build();
        }
        try {
            StoresHolder.getConfigurationStore().setTlsMinimumVersion(version);
            LOGGER.logBuilderWarn("Minimum TLS version set to ", version);
            // The answer is read back from the store, so it shows the stored version together with
            // the current choices.
            return Response.ok(readConfiguration()).build();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception while saving the TLS configuration ", e.getMessage());
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.TEXT_PLAIN)
                    .entity("Exception while saving the TLS configuration").build();
        }
    }

    private static TLSConfiguration readConfiguration() throws CommonDataStoreException {
        TLSConfiguration configuration = new TLSConfiguration();
        String version = StoresHolder.getConfigurationStore().getTlsMinimumVersion();
        // With nothing stored, the first offered version is reported: TLSv1.2.
        configuration.setMinimumTlsVersion(version == null ? TLS_VERSIONS.get(0) : version);
        configuration.setSupportedTlsVersions(getSupportedTlsVersions());
        return configuration;
    }

    /** The offered versions this Java runtime supports. */
    private static List<String> getSupportedTlsVersions() {
        // The list is copied because the list from Arrays.asList has a fixed size and retainAll
        // could not remove from it. retainAll keeps the oldest-first order.
        List<String> supported = new ArrayList<String>(TLS_VERSIONS);
        try {
            supported.retainAll(Arrays.asList(SSLContext.getDefault().getSupportedSSLParameters().getProtocols()));
        } catch (NoSuchAlgorithmException e) {
            LOGGER.logException(e, "No TLS support in this Java runtime ", e.getMessage());
            // With no TLS support, the list is empty, so every save is rejected.
            supported.clear();
        }
        return supported;
    }

    public static void registerWithApplication(ResourceConfig config) {
        config.register(TLSConfigurationResource.class);
    }
}
