package com.jaltatia.acs.services.oauth.rest.ws.resource;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.internal.inject.AbstractBinder;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.exceptions.ServiceExceptionMapper;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceImpl;
import com.jaltatia.acs.services.oauth.test.OAuthTestDAOImpl;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.acs.services.oauth.test.OAuthTestServiceImpl;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import standin.idp.IdpStandIn;

/**
 * The OAuth authorize redirect: a client's request is sent on to the authorization URL of its
 * identity provider (stand-in), with the client's redirect address in the query.
 */
public class AuthorizeResourceTest {

    @Test
    public void redirectAddressWithAQueryReachesTheProviderWhole() throws Exception {
        // A random suffix keeps runs apart, so a row left by an earlier run cannot be picked up.
        String clientId = "authorize-test-" + UUID.randomUUID();
        IdpStandIn idp = new IdpStandIn(0);
        ClientOAuthConfigDAO dao = StoresHolder.getClientOAuthConfigDAO();
        try {
            dao.save(new OAuthClientSettings(clientId, null, "iss-" + clientId, idp.getAuthorizationUrl(), idp.getTokenUrl(),
                    null, "mail", "s3cret", "disabled", null, null, clientId, null));
            OAuthServiceImpl oauthService = new OAuthServiceImpl(dao);
            // Polls at most 100 times, 100 ms apart (about 10 s), until the service reports the
            // client configured. The loop falls through without failing, so a slow store shows up
            // only as a failed assertion later.
            for (int i = 0; i < 100 && !oauthService.isAuthServerConfigured(clientId); i++) {
                Thread.sleep(100);
            }
            OverloadControllerService overload = new OverloadControllerService(new ACSPerfPeg());
            overload.registerServices();
            OAuthTestService testService = new OAuthTestServiceImpl(new OAuthTestDAOImpl(new SessionFactory("acs")));
            // Only the authorize and code resources and the exception mapper are registered. The
            // binder supplies each object those resources take by injection.
            ApplicationHandler app = new ApplicationHandler(new ResourceConfig(AuthorizeResource.class, CodeResources.class, ServiceExceptionMapper.class).register(new AbstractBinder() {
                @Override
                protected void configure() {
                    bind(oauthService).to(OAuthService.class);
                    bind(testService).to(OAuthTestService.class);
                    bind(StoresHolder.getConfigurationCache()).to(ConfigurationCache.class);
                    bind(overload).to(OverloadControllerService.class);
                    bind(new ACSPerfPeg()).to(ACSPerfPeg.class);
                }
            }));
            // The '&' inside this address is the point of the test: if it were not encoded,
            // lang=en would reach the provider as a parameter of its own.
            String redirect = "https://client.test/cb?tenant=a&lang=en";

            // The base URI is the application root, so the path resolves to resources/authorize.
            // The redirect is URL-encoded once, and the state is s1.
            ContainerResponse response = app.apply(new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/resources/authorize?client_id=" + clientId + "&redirect_uri="
                            + URLEncoder.encode(redirect, "UTF-8") + "&state=s1"),
                    "GET", null, new MapPropertiesDelegate(), null)).get();
            assertEquals(302, response.getStatus());
            URI location = URI.create(response.getHeaderString("Location"));
            Map<String, String> query = new HashMap<>();
            // Splits the raw query on '&' and decodes each value, so an encoded '&' inside
            // redirect_uri stays in one value. The limit of 2 keeps any '=' inside a value, and
            // every pair is expected to contain '='.
            for (String pair : location.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
            }
            // Equality with the original string shows the address survived both the resource's
            // encoding and this decoding whole.
            assertEquals(redirect, query.get("redirect_uri"));

            // the code goes on to the client's own callback, and only there
            ContainerResponse code = app.apply(new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/resources/code?code=c1&state=" + URLEncoder.encode(query.get("state"), "UTF-8")),
                    "GET", null, new MapPropertiesDelegate(), null)).get();
            assertEquals(302, code.getStatus());
            // The state that went to the provider was decoded and re-encoded for the code call,
            // and the redirect must hand the client its own s1 back.
            assertEquals(clientId + "://oauth2callback/acs/resources/token?code=c1&client_id=" + clientId + "&state=s1",
                    code.getHeaderString("Location"));
            // A second authorize names a different callback through app_cb_uri instead of
            // redirect_uri, and sends no state.
            response = app.apply(new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/resources/authorize?client_id=" + clientId + "&app_cb_uri="
                            + URLEncoder.encode("https://elsewhere.test", "UTF-8")), "GET", null, new MapPropertiesDelegate(), null)).get();
            // Pulls the state value out of the Location up to the next '&', still in its encoded
            // form. If no state were present, the whole header would come back unchanged.
            String state = response.getHeaderString("Location").replaceAll(".*[?&]state=([^&]*).*", "$1");
            code = app.apply(new ContainerRequest(URI.create("http://localhost/"),
                    URI.create("http://localhost/resources/code?code=c1&state=" + state), "GET", null, new MapPropertiesDelegate(), null)).get();
            // The code step must refuse this state with 400 rather than redirect.
            assertEquals(400, code.getStatus());
        } finally {
            dao.delete(clientId);
            idp.stop();
        }
    }
}
