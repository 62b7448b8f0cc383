/*
 * Calls the system properties resource in memory through Jersey's ApplicationHandler over the
 * Cassandra table. It lists the seeded properties, saves a new property under a unique name and
 * reads it back. It also expects an empty list to be refused with 400.
 */
package com.jaltatia.cas.systemproperty.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.cas.common.SystemProperty;

/** The system properties resource in Jersey over the system properties table in Cassandra. */
public class SystemPropertiesResourceTest {

    private static ContainerResponse call(ApplicationHandler app, String method, String json) throws Exception {
        // Every request goes to /acs/systemproperties/ with JSON accepted; a body is attached only
        // when json is given.
        ContainerRequest request = new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/systemproperties/"), method, null, new MapPropertiesDelegate(),
                app.getConfiguration());
        request.getHeaders().add("Accept", "application/json");
        if (json != null) {
            request.getHeaders().add("Content-Type", "application/json");
            request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        }
        return app.apply(request).get();
    }

    @SuppressWarnings("unchecked")
    private static String valueOf(ContainerResponse response, String name) {
        for (SystemProperty property : (List<SystemProperty>) response.getEntity()) {
            if (property.getName().equals(name)) {
                return property.getValue();
            }
        }
        return null;
    }

    @Test
    public void listsTheSeededPropertiesAndSavesNewValues() throws Exception {
        ResourceConfig config = new ResourceConfig();
        SystemPropertiesResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);

        ContainerResponse list = call(app, "GET", null);
        assertEquals(200, list.getStatus());
        // NODETOOL_REPAIR_MANAGEMENT must already exist, so the table has been seeded.
        assertTrue(valueOf(list, "NODETOOL_REPAIR_MANAGEMENT") != null);

        // A UUID with "-" turned into "_" keeps the name unique per run, so an earlier run's value
        // cannot make the check pass.
        String name = "TEST_PROPERTY_" + UUID.randomUUID().toString().replace('-', '_');
        assertEquals(200, call(app, "POST", "[{\"name\":\"" + name + "\",\"value\":\"on\"}]").getStatus());
        assertEquals("on", valueOf(call(app, "GET", null), name));
        // An empty array is refused with 400.
        assertEquals(400, call(app, "POST", "[]").getStatus());
    }
}
