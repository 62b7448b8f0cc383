/*
 * Exposes JSON REST endpoints, limited to the SERVERTOSERVER role, that start or stop user
 * synchronization through an injected UserSyncService. A POST to /usersync checks the service's
 * static in-progress flag and either hands doSync to a ThreadManager worker, answering STARTED at
 * once, or answers IN_PROGRESS. A POST to /usersync/stop returns whatever status the service's
 * graceful stop reports. registerWithApplication must run before requests arrive so Jersey can
 * inject the service into the constructor.
 */
package com.jaltatia.cas.usersync.ws.resource;

import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.UserSyncResponse;
import com.jaltatia.cas.usersync.UserSyncService;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;

@RolesAllowed("SERVERTOSERVER")
@Path("/usersync")
@Produces(MediaType.APPLICATION_JSON)
public class UserSyncResource {
    private static final Logger LOGGER = LoggerManager.getLogger(UserSyncResource.class.getName());
    private static final String STOP = "stop";
    private final UserSyncService userSyncService;

    @Inject
    public UserSyncResource(UserSyncService userSyncService) {
        this.userSyncService = userSyncService;
    }


    /**
     * Run user sync REST API.
     *
     * @return user sync response.
     */
    @POST
    public Response runUserSync() {
        LOGGER.logBuilderWarn("Force Ldap Sync triggered");
        UserSyncResponse response = new UserSyncResponse();
        if (!UserSyncService.isUserSyncInProgress()) {
            // The sync runs on a ThreadManager worker, so this request returns before the sync
            // finishes; its completion is only logged, never reported to the caller.
            ThreadManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    userSyncService.doSync();
                    LOGGER.logBuilderWarn("Force Ldap Sync completed");
                }
            });
            response.setStatus(UserSyncResponseStatus.STARTED);
            return Response.ok(response).build();

        } else {
            LOGGER.logBuilderWarn("User Sync is already running");
            // Both branches answer HTTP 200, so callers must read the status field to tell a new
            // run from one already running.
            response.setStatus(UserSyncResponseStatus.IN_PROGRESS);
            return Response.ok(response).build();
        }
    }

    /**
     * Stop running user sync REST API.
     *
     * @return user sync response.
     */
    @POST
    @Path("/" + STOP)
    public Response stopUserSync() {
        LOGGER.logBuilderWarn("Stopping ldpa user sync");
        UserSyncResponse response = new UserSyncResponse();
        // Whatever status stopSyncGracefully reports is passed to the caller unchanged; this
        // method adds no checks of its own.
        response.setStatus(userSyncService.stopSyncGracefully());
        return Response.ok(response).build();
    }

    /**
     * Register {@link UserSyncResource} resource path to the current application
     * and register {@link UserSyncService} to jersey binder
     *
     * @param application     the application to register
     * @param userSyncService The user sync service instance to inject.
     */
    public static void registerWithApplication(ResourceConfig application, UserSyncService userSyncService) {
        // register dependency injection
        application.register(new AbstractBinder() {
            @Override
            protected void configure() {
                // Binds this exact instance, so every injected resource shares the caller's
                // service and its sync state rather than a new one.
                bind(userSyncService).to(UserSyncService.class);
            }
        });

        /* register resource packages */
        application.packages(UserSyncResource.class.getPackage().getName());
    }

}
