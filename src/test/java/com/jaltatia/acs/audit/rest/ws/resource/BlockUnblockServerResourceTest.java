/*
 * Drives the block/unblock resource in-process through a Jersey ApplicationHandler, with no
 * network involved. A JSON body posted to the blockserver path must return 200 and leave the
 * script's state file in the temp directory holding "block", then "unblock". The order matters:
 * both posts write the same state file, so each read must follow its own post.
 */
package com.jaltatia.acs.audit.rest.ws.resource;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

/**
 * The block/unblock resource, joined to an application through registerWithApplication, runs the
 * appliance script (its stand-in under stubs/scripts) that blocks or unblocks System Manager.
 */
public class BlockUnblockServerResourceTest {

	@Test
	public void blocksAndUnblocksSystemManager() throws Exception {
		String scripts = new File("stubs/scripts").getAbsolutePath();
		// Both directory properties name the same folder, so the script is resolved under
		// stubs/scripts whichever property the resource reads.
		System.setProperty("scripts.dir", scripts);
		System.setProperty("executables.dir", scripts);
		File state = new File(System.getProperty("java.io.tmpdir"), "smgr-block-state");

		// JacksonFeature supplies the JSON body reader, so the application/json entity can be read
		// into the resource's request object.
		ResourceConfig config = new ResourceConfig().register(JacksonFeature.class);
		BlockUnblockServerResource.registerWithApplication(config);
		ApplicationHandler application = new ApplicationHandler(config);

		assertEquals(200, post(application, "{\"blockSmgr\":true}"));
		// trim() drops any trailing newline the script writes after the word.
		assertEquals("block", new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8).trim());
		assertEquals(200, post(application, "{\"blockSmgr\":false}"));
		assertEquals("unblock", new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8).trim());
	}

	private static int post(ApplicationHandler application, String json) throws Exception {
		// The request URI sits under the base URI, so Jersey matches the path
		// certificaterevocation/blockserver; apply returns a future, and get() blocks until the
		// response exists.
		ContainerRequest request = new ContainerRequest(URI.create("http://localhost/acs/"),
				URI.create("http://localhost/acs/certificaterevocation/blockserver"), "POST", null,
				new MapPropertiesDelegate(), null);
		request.header(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
		request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		return application.apply(request).get().getStatus();
	}
}
