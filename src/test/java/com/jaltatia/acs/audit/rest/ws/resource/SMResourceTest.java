/*
 * Writes a temporary install tree holding config/install.properties with a single ASSET_HOST_IP
 * entry and points the install-dir system property at it. It then sends a GET for sm/details
 * through an in-process Jersey application and expects 200 with that value as the entity. The
 * property is put back in finally, so later tests see the previous install directory.
 */
package com.jaltatia.acs.audit.rest.ws.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.nio.file.Files;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

/**
 * The SM details resource, joined to an application through registerWithApplication, answers
 * with the node's asset address from the install properties.
 */
public class SMResourceTest {

	@Test
	public void answersTheAssetAddressOfTheNode() throws Exception {
		File installDir = Files.createTempDirectory("install").toFile();
		new File(installDir, "config").mkdirs();
		try (FileWriter writer = new FileWriter(new File(installDir, "config/install.properties"))) {
			writer.write("ASSET_HOST_IP=asset.example.com\n");
		}
		// setProperty returns the earlier value, or null when none was set; the finally block uses
		// this to clear the property or restore it.
		String previous = System.setProperty("com.jaltatia.aem.install.dir", installDir.getPath());
		ContainerResponse response;
		try {
			ResourceConfig config = new ResourceConfig();
			SMResource.registerWithApplication(config);
			ApplicationHandler application = new ApplicationHandler(config);
			ContainerRequest request = new ContainerRequest(URI.create("http://localhost/acs/"),
					URI.create("http://localhost/acs/certificaterevocation/sm/details"), "GET", null,
					new org.glassfish.jersey.internal.MapPropertiesDelegate(), null);
			// The response is captured inside the try, so the property is restored before any
			// assertion runs, even when building or applying the request throws.
			response = application.apply(request).get();
		} finally {
			if (previous == null) {
				System.clearProperty("com.jaltatia.aem.install.dir");
			} else {
				System.setProperty("com.jaltatia.aem.install.dir", previous);
			}
		}

		assertEquals(Response.Status.OK.getStatusCode(), response.getStatus());
		assertEquals("asset.example.com", response.getEntity());
	}
}
