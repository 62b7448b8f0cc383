/*
 * Calls the TLS configuration resource in memory through Jersey, with the Jackson and ACS JSON
 * providers, over the configuration store in Cassandra. It saves a minimum version with PUT and
 * checks both the store and the GET result. It then sends an unsupported version that must be
 * refused without changing the stored value. The store's old value is restored at the end.
 */
package com.jaltatia.cas.tlsconfiguration.resources;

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

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.jaltatia.acs.common.AcsJsonProvider;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.tlsconfiguration.common.TLSConfiguration;

/** The TLS configuration resource in Jersey with the ACS JSON providers, stored in the real Cassandra. */
public class TLSConfigurationResourceTest {

    /**
     * Sends one request to /acs/tlsconfiguration, asserts the expected status and returns the
     * entity.
     */
    private static Object call(ApplicationHandler app, String method, String json, int status) throws Exception {
        ContainerRequest request = new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/tlsconfiguration"), method, null, new MapPropertiesDelegate(),
                app.getConfiguration());
        request.getHeaders().add("Accept", "application/json");
        if (json != null) {
            request.getHeaders().add("Content-Type", "application/json");
            request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        }
        ContainerResponse response = app.apply(request).get();
        assertEquals(status, response.getStatus());
        return response.getEntity();
    }

    @Test
    public void minimumVersionIsSavedAndReadBack() throws Exception {
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        // Kept for the finally block; when nothing was stored yet, TLSv1.2 is written back instead
        // of null.
        String saved = store.getTlsMinimumVersion();
        ResourceConfig config = new ResourceConfig(JacksonJaxbJsonProvider.class, AcsJsonProvider.class);
        TLSConfigurationResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        try {
            // a property the resource does not know is ignored
            call(app, "PUT", "{\"minimumTlsVersion\":\"TLSv1.3\",\"clientVersion\":\"7.1\"}", 200);
            assertEquals("TLSv1.3", store.getTlsMinimumVersion());
            // GET returns the TLSConfiguration object itself, so its getters can be read without
            // parsing JSON.
            TLSConfiguration read = (TLSConfiguration) call(app, "GET", null, 200);
            assertEquals("TLSv1.3", read.getMinimumTlsVersion());
            // The supported list still offers TLSv1.2 while the minimum is TLSv1.3.
            assertTrue(read.getSupportedTlsVersions().contains("TLSv1.2"));

            // SSLv3 is refused with 400, and the store keeps TLSv1.3.
            call(app, "PUT", "{\"minimumTlsVersion\":\"SSLv3\"}", 400);
            assertEquals("TLSv1.3", store.getTlsMinimumVersion());
        } finally {
            store.setTlsMinimumVersion(saved == null ? "TLSv1.2" : saved);
        }
    }
}
