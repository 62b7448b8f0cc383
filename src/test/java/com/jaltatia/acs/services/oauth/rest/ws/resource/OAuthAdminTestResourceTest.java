/*
 * Checks the admin OAuth self-test against OAuthAdminTestResource run in memory. A client is
 * registered both at an IdpStandIn and in the client configuration DAO, and the test waits for
 * OAuthServiceImpl to see it. A POST to tokentest starts a self-test and returns a DTO whose
 * request URL points at the authorize endpoint with the client id and a request id. A GET to
 * tokentest with that request id must return the same URL and a status list holding only
 * AUTHORIZATION_URL_GENERATED, read back through OAuthTestDAOImpl on the acs keyspace.
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Collections;
import java.util.UUID;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceImpl;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatus;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;
import com.jaltatia.acs.services.oauth.test.OAuthTestDAOImpl;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.acs.services.oauth.test.OAuthTestServiceImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import standin.idp.IdpStandIn;

/**
 * The admin OAuth self-test: starting a test for a configured client stores the request with its
 * authorization URL in acs.oauth_test_status, and its status is read back by request id.
 */
public class OAuthAdminTestResourceTest {

    @Test
    public void startedTestIsStoredAndItsStatusReadBack() throws Exception {
        String clientId = "selftest-" + UUID.randomUUID();
        IdpStandIn idp = new IdpStandIn(0);
        // The client is registered with the same secret as the stored configuration.
        idp.addClient(clientId, "s3cret");
        ClientOAuthConfigDAO dao = StoresHolder.getClientOAuthConfigDAO();
        try {
            dao.save(new OAuthClientSettings(clientId, null, "iss-" + clientId, idp.getAuthorizationUrl(), idp.getTokenUrl(),
                    null, "mail", "s3cret", "disabled", null, null, clientId, null));
            OAuthServiceImpl oauthService = new OAuthServiceImpl(dao);
            // Same wait as in the authorize test: up to 100 checks 100 ms apart, ending silently
            // on timeout.
            for (int i = 0; i < 100 && !oauthService.isAuthServerConfigured(clientId); i++) {
                Thread.sleep(100);
            }
            OAuthTestService testService = new OAuthTestServiceImpl(new OAuthTestDAOImpl(new SessionFactory("acs")));
            // Only the OAuth service and the test service are bound, the two the resource is built
            // with here.
            ApplicationHandler app = new ApplicationHandler(new ResourceConfig(OAuthAdminTestResource.class).register(new AbstractBinder() {
                @Override
                protected void configure() {
                    bind(oauthService).to(OAuthService.class);
                    bind(testService).to(OAuthTestService.class);
                }
            }));

            ContainerResponse started = call(app, "POST", "resources/tokentest?clientId=" + clientId);
            assertEquals(200, started.getStatus());
            OAuthTestStatusDTO created = (OAuthTestStatusDTO) started.getEntity();
            // contains rather than equals, because the part before /acs/resources is not checked;
            // the query order must match exactly.
            assertTrue(created.getRequestUrl().contains("/acs/resources/authorize?response_type=code&client_id=" + clientId + "&request_id=" + created.getRequestId()));

            // This is a separate request, so the DTO below can only come from what the first
            // request stored.
            ContainerResponse status = call(app, "GET", "resources/tokentest?requestId=" + created.getRequestId());
            OAuthTestStatusDTO stored = (OAuthTestStatusDTO) status.getEntity();
            assertEquals(created.getRequestUrl(), stored.getRequestUrl());
            // The status is a list, and it must hold exactly this one entry.
            assertEquals(Collections.singletonList(OAuthTestStatus.AUTHORIZATION_URL_GENERATED.getStatus()), stored.getStatus());
        } finally {
            dao.delete(clientId);
            idp.stop();
        }
    }

    private static ContainerResponse call(ApplicationHandler app, String method, String path) throws Exception {
        return app.apply(new ContainerRequest(URI.create("http://localhost/"), URI.create("http://localhost/" + path), method,
                null, new MapPropertiesDelegate(), null)).get();
    }
}
