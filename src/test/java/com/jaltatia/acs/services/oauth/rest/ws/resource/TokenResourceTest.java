package com.jaltatia.acs.services.oauth.rest.ws.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.json.JSONObject;
import org.junit.Test;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.exceptions.ServiceExceptionMapper;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceConstants;
import com.jaltatia.acs.services.oauth.core.OAuthServiceImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;

import standin.idp.IdpStandIn;

/**
 * The OAuth token proxy: a client's code is exchanged at the identity provider (stand-in) with the
 * client secret stored in Cassandra, through the JAX-RS resource as Jersey runs it.
 */
public class TokenResourceTest {

    @Test
    public void codeIsExchangedWithTheStoredClientSecret() throws Exception {
        // A random suffix keeps each run's stored row apart from rows left by other runs.
        String clientId = "token-test-" + UUID.randomUUID();
        IdpStandIn idp = new IdpStandIn(0);
        idp.addClient(clientId, "s3cret");
        ClientOAuthConfigDAO dao = StoresHolder.getClientOAuthConfigDAO();
        try {
            dao.save(new OAuthClientSettings(clientId, null, "iss-" + clientId, idp.getAuthorizationUrl(), idp.getTokenUrl(),
                    null, "mail", "s3cret", "disabled", null, null, clientId, null));
            ApplicationHandler app = tokenApp(dao, clientId);
            String redirect = "https://client.test/cb";
            // The code is issued for this redirect, and the same redirect, URL-encoded, goes with
            // the exchange.
            String code = idp.issueCode(redirect);

            ContainerResponse ok = post(app, "grant_type=authorization_code&client_id=" + clientId + "&code=" + code
                    + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8"));
            assertEquals(200, ok.getStatus());
            // The entity is turned into text with String.valueOf and parsed as JSON; the test
            // requires only a non-empty access_token.
            JSONObject tokens = new JSONObject(String.valueOf(ok.getEntity()));
            assertTrue(tokens.getString("access_token").length() > 0);

            // a code is good once: the provider's refusal reaches the client with its status
            ContainerResponse again = post(app, "grant_type=authorization_code&client_id=" + clientId + "&code=" + code
                    + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8"));
            assertEquals(400, again.getStatus());

            // a client that is not configured is the caller's error
            assertEquals(400, post(app, "grant_type=authorization_code&client_id=no-such-" + clientId + "&code=" + code).getStatus());
        } finally {
            dao.delete(clientId);
            idp.stop();
        }
    }

    @Test
    public void providerThatStallsGivesAnErrorInsteadOfHoldingTheRequest() throws Exception {
        String clientId = "token-stall-" + UUID.randomUUID();
        IdpStandIn idp = new IdpStandIn(0);
        ClientOAuthConfigDAO dao = StoresHolder.getClientOAuthConfigDAO();
        // accepts the connection (backlog) but never answers
        try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            dao.save(new OAuthClientSettings(clientId, null, "iss-" + clientId, idp.getAuthorizationUrl(),
                    "http://127.0.0.1:" + stalled.getLocalPort() + "/token", null, "mail", "s3cret", "disabled", null, null, clientId, null));
            ApplicationHandler app = tokenApp(dao, clientId);
            // Running the post as a FutureTask on its own thread lets the test bound its wait
            // instead of hanging along with the request.
            FutureTask<ContainerResponse> call = new FutureTask<>(() -> post(app, "grant_type=authorization_code&client_id=" + clientId + "&code=c1"));
            Thread caller = new Thread(call);
            // A daemon thread cannot keep the JVM alive if the call never returns.
            caller.setDaemon(true);
            caller.start();
            // The limit is the service's socket timeout plus 20 s of slack. A TimeoutException
            // fails the test; otherwise the answer must be 500.
            assertEquals(500, call.get(OAuthServiceConstants.SOCKET_TIMEOUT + 20000L, TimeUnit.MILLISECONDS).getStatus());
        } finally {
            // try-with-resources has already closed the server socket by the time this cleanup
            // runs.
            dao.delete(clientId);
            idp.stop();
        }
    }

    /** The token resource as Jersey runs it, once the client's stored settings have reached the OAuth service. */
    private static ApplicationHandler tokenApp(ClientOAuthConfigDAO dao, String clientId) throws Exception {
        OAuthServiceImpl oauthService = new OAuthServiceImpl(dao);
        // Polls at most 100 times, 100 ms apart, for the stored settings to reach the service, and
        // returns the app even if they never do.
        for (int i = 0; i < 100 && !oauthService.isAuthServerConfigured(clientId); i++) {
            Thread.sleep(100);
        }
        OverloadControllerService overload = new OverloadControllerService(new ACSPerfPeg());
        // The overload controller has its services registered before it is bound for injection.
        overload.registerServices();
        // Only the token resource and the exception mapper are registered. A fresh ACSPerfPeg is
        // bound, separate from the one given to the overload controller.
        return new ApplicationHandler(new ResourceConfig(TokenResource.class, ServiceExceptionMapper.class).register(new AbstractBinder() {
            @Override
            protected void configure() {
                bind(oauthService).to(OAuthService.class);
                bind(StoresHolder.getConfigurationCache()).to(ConfigurationCache.class);
                bind(overload).to(OverloadControllerService.class);
                bind(new ACSPerfPeg()).to(ACSPerfPeg.class);
            }
        }));
    }

    private static ContainerResponse post(ApplicationHandler app, String form) throws Exception {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
                URI.create("http://localhost/resources/token"), "POST", null, new MapPropertiesDelegate(), null);
        // The form content type makes Jersey read the body as form parameters.
        request.getHeaders().putSingle("Content-Type", MediaType.APPLICATION_FORM_URLENCODED);
        // The form string is sent as UTF-8 bytes as given, so callers must URL-encode its values
        // themselves.
        request.setEntityStream(new ByteArrayInputStream(form.getBytes(StandardCharsets.UTF_8)));
        // apply returns a future, and get blocks the calling thread until the response is ready;
        // that is why the stall test calls post from another thread.
        return app.apply(request).get();
    }
}
