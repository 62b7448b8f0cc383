/*
 * Exposes a POST endpoint that starts a Spaces Aura settings sync on a background thread and
 * answers at once. The response status is STARTED or ALREADY_RUNNING, depending on whether the
 * sync service reports a sync in progress. The service reaches the constructor through HK2
 * injection. registerWithApplication must be called on the Jersey ResourceConfig to bind the
 * instance held by SpacesCfgServiceContext and to scan this package so the resource is found.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.zangcfg.common.SpacesAuraSettingsSyncResponse;
import com.jaltatia.acs.services.zangcfg.common.SpacesAuraSettingsSyncResponseStatus;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.sync.SpacesAuraSettingsSyncService;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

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

@Path("/spaces/aurausersettings/sync")
@Produces(MediaType.APPLICATION_JSON)
public class SpacesAuraSettingsSyncResource {

  private static final Logger LOGGER = LoggerManager.getLogger(SpacesAuraSettingsSyncResource.class.getName());

  /**
   * The injected service both reports whether a sync is running and performs the sync.
   */
  private final SpacesAuraSettingsSyncService spacesSyncService;

  @Inject
  public SpacesAuraSettingsSyncResource(SpacesAuraSettingsSyncService spacesSyncService) {
    this.spacesSyncService = spacesSyncService;
  }

  @POST
  public Response runSync() {
    SpacesAuraSettingsSyncResponse response = new SpacesAuraSettingsSyncResponse();

    // No second sync is scheduled while the service reports one in progress. The caller gets
    // ALREADY_RUNNING instead.
    if (!spacesSyncService.isSyncInProgress()) {
     LOGGER.finest("Force Spaces Aura Settings  Sync triggered");
      
        // run the sync asynchronously so the request returns right away
        ThreadManager.getInstance().executeRunnable(new Runnable() {

          @Override
          public void run() {
            // A CEException from doSync is logged and sets the response status to FAILED. No other
            // exception type is caught here.
            try {
              spacesSyncService.doSync();
            } catch (CEException e) {
              LOGGER.logException(e, "Exception while trying to run Force Spaces Aura Settings sync", e);
              response.setStatus(SpacesAuraSettingsSyncResponseStatus.FAILED);
            }
          }
        });
        LOGGER.finest("Force Spaces Aura Settings Sync started");
        // Set as soon as the runnable is handed to ThreadManager, not when doSync finishes.
        response.setStatus(SpacesAuraSettingsSyncResponseStatus.STARTED);
    } else {
    	LOGGER.finest("Spaces Aura settings Sync is already running");
        response.setStatus(SpacesAuraSettingsSyncResponseStatus.ALREADY_RUNNING);
    }
    return Response.ok(response).build();
  }

  public static void registerWithApplication(ResourceConfig config) {
    // Register SpacesAuraSettingsSyncService implementation with resource
    // so it can be automagically injected via HK2 injection
    config.register(new AbstractBinder() {

      @Override
      protected void configure() {

        bind(SpacesCfgServiceContext.getSpacesAuraSettingsSyncService()).to(SpacesAuraSettingsSyncService.class);

      }
    });

    // Also scan the package so resource is picked up
    config.packages(SpacesAuraSettingsSyncResource.class.getPackage().getName());
  }

}
