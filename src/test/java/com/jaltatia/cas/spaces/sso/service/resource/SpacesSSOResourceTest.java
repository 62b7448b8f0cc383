/*
 * Calls the Spaces SSO settings resource in memory through Jersey's ApplicationHandler, with no
 * HTTP server, and lets it write to the configured Cassandra. A PUT with a domain taken from the
 * store's allowed list must be saved and read back by GET. A PUT naming an unlisted domain must be
 * refused with 400 and leave the saved settings unchanged.
 */
package com.jaltatia.cas.spaces.sso.service.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.cas.datastore.ConfigurationStore;

/** The Spaces SSO settings resource in Jersey, stored in the real Cassandra. */
public class SpacesSSOResourceTest {

    private static ContainerResponse call(ApplicationHandler app, String method, String json) throws Exception {
        // The request goes straight to the handler: base URI /acs/, no security context, and an
        // empty property map.
        ContainerRequest request = new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/spaces/sso/settings"), method, null, new MapPropertiesDelegate(),
                app.getConfiguration());
        if (json != null) {
            request.getHeaders().add("Content-Type", "application/json");
            request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        }
        // apply returns a future; get waits for the response.
        return app.apply(request).get();
    }

    @Test
    public void savesSettingsForAnAllowedSpacesDomainOnly() throws Exception {
        ResourceConfig config = new ResourceConfig();
        SpacesSSOResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        // The first allowed Spaces domain from the store is used, so the test needs that list to
        // have at least one entry.
        String allowed = new ConfigurationStore().getSSOSpacesDomains().get(0);

        assertEquals(200, call(app, "PUT", "{\"enabled\":true,\"spacesDomain\":\"" + allowed
                + "\",\"emailDomains\":[\"example.test\"],\"audience\":[\"aud-1\"]}").getStatus());
        String json = (String) call(app, "GET", null).getEntity();
        assertTrue(json, json.contains("\"spacesDomain\":\"" + allowed + "\"") && json.contains("aud-1")
                && json.contains("example.test"));

        // The unlisted domain is refused with 400, and the GET after it still shows the earlier
        // domain, so nothing was overwritten.
        assertEquals(400, call(app, "PUT", "{\"enabled\":true,\"spacesDomain\":\"not-listed.test\"}").getStatus());
        assertTrue(((String) call(app, "GET", null).getEntity()).contains(allowed));
    }
}
