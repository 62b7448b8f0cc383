package com.jaltatia.acs.audit.rest.ws.resource;

import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.util.Properties;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * Full path is /certificaterevocation/sm/details. SMResourceClientImpl rebuilds this URL by hand,
 * so a path change must be made in both places.
 */
@RolesAllowed("SERVERTOSERVER")
@Path("/certificaterevocation")
@Produces(MediaType.APPLICATION_JSON)
public class SMResource {

    private static final Logger LOGGER = LoggerManager.getLogger(SMResource.class.getName());
    /**
     * Public because the client composes its request URL from SM and DETAILS.
     */
    public static final String SM = "/sm";
    public static final String DETAILS = "/details";
    private static final String ASSET_HOST_IP = "ASSET_HOST_IP";
    private static final String CONFIG_DIR = "config";
    /**
     * The file read is <install dir>/config/install.properties, with the install dir defaulting to
     * /opt/Jaltatia.
     */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");
    private static final String INSTALL_PROPERTIES = "install.properties";


    /**
     * Returns the SM asset host IP of this node, read from the install properties
     */
    @GET
    @Path(SM + DETAILS)
    public Response getSMDetailsOfNode() {
        LOGGER.logBuilderFine("Reading SM details from file " + INSTALL_PROPERTIES);
        // The file is reloaded on every request, so edits are seen without a restart.
        Properties installProperties = PropertiesUtils.loadProperties(INSTALL_DIR + File.separator + CONFIG_DIR + File.separator + INSTALL_PROPERTIES);
        // If ASSET_HOST_IP is absent the value is null, and the 200 response carries no entity.
        return Response.ok(installProperties.getProperty(ASSET_HOST_IP)).build();
    }

    /**
     * Register this resource with a REST application
     *
     * @param rc the application config to register this resource with
     */
    public static void registerWithApplication(ResourceConfig rc) {
        rc.packages(SMResource.class.getPackage().getName());
    }
}
