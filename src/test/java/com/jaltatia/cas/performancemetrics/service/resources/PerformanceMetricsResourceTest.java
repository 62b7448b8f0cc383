/*
 * Builds the Jersey application in process and sends one GET for /acs/performancemetrics straight
 * through the ApplicationHandler, with no HTTP server. The response entity is then the object the
 * resource returned, and it is checked against this JVM's own runtime figures.
 */
package com.jaltatia.cas.performancemetrics.service.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

/** The performance metrics resource in Jersey reports this node's measurements. */
public class PerformanceMetricsResourceTest {

    @Test
    public void reportsTheMeasurementsOfThisNode() throws Exception {
        ResourceConfig config = new ResourceConfig();
        PerformanceMetricsResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        // Sent with no security context. apply returns a future, and get waits for the response.
        ContainerResponse response = app.apply(new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/performancemetrics"), "GET", null, new MapPropertiesDelegate(),
                app.getConfiguration())).get();

        assertEquals(200, response.getStatus());
        Map<?, ?> metrics = (Map<?, ?>) response.getEntity();
        // The int expected value is boxed to Integer, so the map must hold an Integer here. The
        // casts below need Long values.
        assertEquals(Runtime.getRuntime().availableProcessors(), metrics.get("availableProcessors"));
        long heapUsed = (Long) metrics.get("heapUsedBytes");
        assertTrue(heapUsed > 0 && heapUsed <= Runtime.getRuntime().totalMemory());
        assertTrue((Long) metrics.get("uptimeMs") > 0);
    }
}
