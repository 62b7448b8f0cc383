/*
 * Loads node.jks into a temp file and starts SpacesCloudStandIn over HTTPS with it, holding one
 * company and one licence. That file also becomes the JVM trust store, so outbound HTTPS to the
 * server is trusted. SpacesConfigurationResource is driven in-process through post(): deleteconfig
 * clears stored state, then configuration saves the settings. The test checks the answer DTO and
 * what ZangConfigDAO stored. The finally block deletes the configuration, stops the server,
 * restores both trust store properties and removes the temp file.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Arrays;

import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesConfigurationInfoResDto;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesLicenseInfoDto;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;

import standin.spaces.SpacesCloudStandIn;

/**
 * The admin saves a Spaces configuration: the company and its licences are fetched from Spaces
 * (stand-in over HTTPS), the configuration and the licences are stored in Cassandra and answered.
 */
public class SpacesConfigurationResourceTest {

    /**
     * One password opens the copied keystore, lets the server use its key and serves as the trust
     * store password.
     */
    private static final String PASSWORD = "changeit";

    @Test
    public void configurationIsFetchedFromSpacesAndStored() throws Exception {
        // The classpath resource is copied to a real file because loadKeyStore and
        // javax.net.ssl.trustStore both take a file path.
        File keyStoreFile = File.createTempFile("spaces", ".jks");
        try (InputStream in = getClass().getResourceAsStream("/servercommunication/node.jks")) {
            Files.copy(in, keyStoreFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyStore keyStore = HTTPServerCommunicationFactory.loadKeyStore(keyStoreFile.getPath(), PASSWORD);
        // The same keystore supplies the server's certificate and is trusted below, so the
        // handshake succeeds without any other certificate authority.
        SpacesCloudStandIn spaces = new SpacesCloudStandIn(0, keyStore, PASSWORD.toCharArray());
        // The licence has 10 in total and 4 used, which the assertions read back as 6 available
        // and 4 used.
        spaces.addCompany("key1", "secret1", new SpacesCloudStandIn.Company("comp-1", "Example Co",
                Arrays.asList("example.com")).license("zangspaces_business", 10, 4, null));
        // The previous trust store values are kept for restore(), which also clears a property
        // that was unset before.
        String savedTrustStore = System.getProperty("javax.net.ssl.trustStore");
        String savedTrustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        ApplicationHandler app = new ApplicationHandler(
                new ResourceConfig(SpacesConfigurationResource.class).register(JacksonFeature.class));
        try {
            // deleteconfig runs first so that no earlier configuration is left when the new one is
            // saved.
            assertEquals(200, post(app, "deleteconfig", "{}").getStatus());
            // spaces_URI is host:port without a scheme, pointing at the server's chosen port.
            ContainerResponse response = post(app, "configuration", "{\"spaces_URI\":\"127.0.0.1:" + spaces.getPort()
                    + "\",\"spaces_API_key\":\"key1\",\"spaces_API_key_secret\":\"secret1\","
                    + "\"enable_synch\":true,\"enable_spaces_integration\":true,\"ldap_num_in_sync\":\"WORK\"}");
            assertEquals(200, response.getStatus());
            SpacesConfigurationInfoResDto answer = (SpacesConfigurationInfoResDto) response.getEntity();
            assertEquals("Example Co", answer.getSpacesAPICompanyName());
            assertEquals("ONLINE", answer.getStatus());
            SpacesLicenseInfoDto license = answer.getLicenseInformation().get(0);
            // Available is total minus used: 10 - 4 = 6, returned as text.
            assertEquals("6", license.getAvailableLicenseCount());

            ZangConfiguration stored = SpacesCfgServiceContext.getZangConfigDAO().getZangDetails("comp-1");
            assertEquals("127.0.0.1:" + spaces.getPort(), stored.getZangURI());
            // The domains come from the company on the server, not from the request body.
            assertArrayEquals(new String[] { "example.com" }, stored.getDomains());
            assertEquals(4, SpacesCfgServiceContext.getZangConfigDAO().getCompanyLicenseDetails("comp-1")
                    .getZangConfLicenseServType().get(0).getUsed());
        } finally {
            // The outcome of this cleanup call is not checked, so the later cleanup steps still
            // run.
            post(app, "deleteconfig", "{}");
            spaces.stop();
            restore("javax.net.ssl.trustStore", savedTrustStore);
            restore("javax.net.ssl.trustStorePassword", savedTrustStorePassword);
            keyStoreFile.delete();
        }
    }

    /**
     * Clears the property when it had no previous value, because setProperty would refuse a null
     * value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Sends JSON to admin/resources/spaces/<path>, asking for a JSON reply, and waits on the
     * Future for the response.
     */
    private static ContainerResponse post(ApplicationHandler app, String path, String json) throws Exception {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
                URI.create("http://localhost/admin/resources/spaces/" + path), "POST", null, new MapPropertiesDelegate(),
                null);
        request.getHeaders().putSingle("Content-Type", MediaType.APPLICATION_JSON);
        request.getHeaders().putSingle("Accept", MediaType.APPLICATION_JSON);
        request.setEntityStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
        return app.apply(request).get();
    }
}
