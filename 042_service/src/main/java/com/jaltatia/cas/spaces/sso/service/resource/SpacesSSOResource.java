/*
 * Exposes the SSO settings over REST: GET returns them as a JSON string built by the service, and
 * PUT receives them already bound from the request JSON and hands them to the service, which
 * checks the domain and stores them.
 */
package com.jaltatia.cas.spaces.sso.service.resource;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.spaces.sso.service.SpacesSSOService;
import com.jaltatia.cas.spaces.sso.service.common.SSOSettings;
import com.jaltatia.cas.spaces.sso.service.common.SpacesSSOSettingsSavingException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.fasterxml.jackson.core.JsonProcessingException;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

@Path("spaces/sso/settings")
public class SpacesSSOResource {

    private SpacesSSOService service = new SpacesSSOService();

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesSSOResource.class.getName());

    /**
     * Reading is also open to auditing and maintenance roles, while only ADMIN and SECURITYADMIN
     * may write.
     */
    @RolesAllowed({"ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN"})
    @GET
    public Response getSSOSettings() {

        try {
            // Store and serialization failures both become a 500 response with the exception
            // message as its body.
            return Response.ok(service.getSSOSettingsAsJson()).build();
        } catch (CommonDataStoreException | JsonProcessingException e) {
            LOGGER.error(e.getMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }

    @RolesAllowed({"ADMIN", "SECURITYADMIN"})
    @PUT
    @Consumes(MediaType.APPLICATION_JSON)
    public Response setSSOSettings(SSOSettings settings) {

        // The subclass catch must come before the CommonDataStoreException catch, since Java
        // rejects the reverse order, and merging them would turn a bad domain into a 500.
        try {
            service.saveSSOSettings(settings);
            return Response.ok().build();
        } catch (SpacesSSOSettingsSavingException e) {
            LOGGER.warn("Try to save invalid Spaces SSO settings: " + settings);
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        } catch (CommonDataStoreException e) {
            LOGGER.error(e.getMessage(), e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
    }

    public static void registerWithApplication(ResourceConfig app) {
        // Scanning registers every resource class in this package, not only this one.
        app.packages(SpacesSSOResource.class.getPackage().getName());
    }
}
