/*
 * Registers CertificateExpirationNotifyResources on an in-memory Jersey ApplicationHandler and
 * drives it with synthetic requests. It saves 45 days, reads them back, tries to save 0, and
 * checks that the refused value left 45 in place.
 */
package com.jaltatia.cas.certificate.notification.service.resources;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

/** The certificate-expiry threshold resource in Jersey, stored in the real Cassandra. */
public class CertificateExpirationNotifyResourcesTest {

    /**
     * Resolves the path under the /acs/ base URI and sends the request with no security context
     * and empty properties; get() waits for the response.
     */
    private static ContainerResponse call(ApplicationHandler app, String method, String path) throws Exception {
        return app.apply(new ContainerRequest(URI.create("http://127.0.0.1/acs/"), URI.create("http://127.0.0.1/acs/" + path),
                method, null, new MapPropertiesDelegate(), app.getConfiguration())).get();
    }

    @Test
    public void savesAndReturnsTheDaysAndRejectsZero() throws Exception {
        ResourceConfig config = new ResourceConfig();
        CertificateExpirationNotifyResources.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        // The leading '/' of the resource path is dropped because the base already ends with
        // "/acs/".
        String base = CertificateExpirationNotifyResources.CERTIFICATE_NOTIFICATION.substring(1);

        assertEquals(200, call(app, "POST", base + "/saveexpdays?certExpDays=45").getStatus());
        ContainerResponse get = call(app, "GET", base + "/getexpdays");
        assertEquals(200, get.getStatus());
        // The entity is compared as the Integer 45 the resource returned, before any
        // serialization.
        assertEquals(45, get.getEntity());

        assertEquals(400, call(app, "POST", base + "/saveexpdays?certExpDays=0").getStatus());
        // Still 45 after the 400, so a refused save writes nothing.
        assertEquals(45, call(app, "GET", base + "/getexpdays").getEntity());
    }
}
