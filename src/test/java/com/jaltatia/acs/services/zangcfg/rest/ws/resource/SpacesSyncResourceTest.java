/*
 * Joins SpacesSyncResource to a JacksonFeature config through registerWithApplication and builds
 * an in-process handler from it. The test saves the user sync status as IN_PROGRESS through
 * ZangConfigDAO, POSTs usersync/stop, and expects both the response and the stored status to say
 * STOPPED. finally writes back the status read before the test.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.cas.common.UserSyncResponseStatus;
import com.jaltatia.cas.usersync.UserSyncResponse;

/**
 * A node asks the singleton node to stop the Spaces sync (resource joined as ACSApplication does,
 * through registerWithApplication): a sync recorded in Cassandra as running while none runs here
 * (left by a stopped process) is recorded as STOPPED.
 */
public class SpacesSyncResourceTest {

    @Test
    public void stopClearsAStaleRunningSync() throws Exception {
        ZangConfigDAO dao = SpacesCfgServiceContext.getZangConfigDAO();
        // The stored status is saved before it is overwritten, so finally can restore it by name.
        String before = dao.getUserLastSyncStatus();
        ResourceConfig config = new ResourceConfig(JacksonFeature.class);
        SpacesSyncResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        try {
            // IN_PROGRESS is stored while no sync runs in this JVM, which is the stale case the
            // stop request must clear.
            dao.setUserLastSyncStatus(SpacesSyncStatus.IN_PROGRESS);
            ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/spaces/usersync/stop"), "POST", null, new MapPropertiesDelegate(), null);
            request.getHeaders().putSingle("Accept", "application/json");
            ContainerResponse response = app.apply(request).get();
            assertEquals(200, response.getStatus());
            // The UserSyncResponse status and the stored status are both checked, so the reply and
            // the Cassandra record must agree.
            assertEquals(UserSyncResponseStatus.STOPPED, ((UserSyncResponse) response.getEntity()).getStatus());
            assertEquals(SpacesSyncStatus.STOPPED.name(), dao.getUserLastSyncStatus());
        } finally {
            dao.setUserLastSyncStatus(SpacesSyncStatus.valueOf(before));
        }
    }
}
