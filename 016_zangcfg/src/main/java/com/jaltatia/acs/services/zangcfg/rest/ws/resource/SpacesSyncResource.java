/*
 * Exposes server-to-server endpoints that start or stop the Spaces directory user sync. The
 * SpacesSyncService reaches the constructor through HK2, from the binding that
 * registerWithApplication adds, and that method also scans this package for resources. runSync
 * checks isSyncInProgress and hands doSync to the thread manager so the request returns at once.
 * stopSync returns whatever status stopSyncGracefully reports.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.sync.SpacesSyncService;
import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.UserSyncResponse;

import javax.annotation.security.RolesAllowed;
import javax.inject.Inject;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.server.ResourceConfig;

@RolesAllowed({"SERVERTOSERVER"})
@Path("/spaces/usersync")
public class SpacesSyncResource {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesSyncResource.class.getName());
    // Combined with the class path, this gives the stop endpoint "/spaces/usersync/stop".
    private static final String STOP = "stop";

    private final SpacesSyncService spacesSyncService;

    @Inject
    public SpacesSyncResource(SpacesSyncService spacesSyncService) {
        this.spacesSyncService = spacesSyncService;
    }

    // Returns STARTED when it queued a sync and IN_PROGRESS when one was already running. The
    // response never waits for the sync to finish.
    @POST
    public Response runSync() {
        LOGGER.warn("Force Spaces Ldap Sync triggered");
        UserSyncResponse response = new UserSyncResponse();
        if(!spacesSyncService.isSyncInProgress())
        {
            ThreadManager.getInstance().executeRunnable(new Runnable() {

                @Override
                public void run() {
                    spacesSyncService.doSync();
                    LOGGER.warn("Force Spaces Ldap Sync completed");

                }
            });
            response.setStatus(UserSyncResponseStatus.STARTED);
        }
        else
        {
            LOGGER.warn("Spaces Ldap Sync is already running");
            response.setStatus(UserSyncResponseStatus.IN_PROGRESS);
        }

        return Response.ok(response).build();
    }

    @POST
    @Path("/"+STOP)
    public Response stopSync() {
        LOGGER.warn("Stop Spaces Ldap Sync triggered");
        UserSyncResponse response = new UserSyncResponse();
        response.setStatus(spacesSyncService.stopSyncGracefully());
        return Response.ok(response).build();
    }


    // Must be applied to the Jersey configuration for constructor injection to resolve. It binds
    // the service instance that SpacesCfgServiceContext holds at registration time, and the same
    // instance is then injected on every request.
    public static void registerWithApplication(ResourceConfig config) {
        config.register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(SpacesCfgServiceContext.getSpacesSyncService()).
                                                             to(SpacesSyncService.class);
            }
        });
        config.packages(SpacesSyncResource.class.getPackage().getName());
    }

}
