/*
 * Exposes a token endpoint that validates the grant parameters, picks the OAuth client settings
 * and relays the request as a form POST to that client's token URL. The client settings come from
 * the client_id when one is given, otherwise from the issuer of the refresh token, which is parsed
 * as a signed JWT. If the first reply body mentions "User not found", the same request is replayed
 * against each cluster node until one answers differently. The upstream status and body are
 * returned unchanged, and timings and counters are pegged on acsPerfPeg. Parameter checks run
 * before any settings lookup or network call.
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceConstants;
import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.commons.codec.binary.Base64;

/**
 * Forwards token requests to the configured OAuth server token URL.
 */
@PermitAll
@Path("resources/token")
public class TokenResource {

    private static final Logger LOGGER = LoggerManager.getLogger(TokenResource.class.getName());

    /**
     * Injected by the JAX-RS runtime; supplies the per-client settings and the configured and
     * available checks that token() makes before forwarding.
     */
    @Context
    private OAuthService oauthService;

    /**
     * Only read in fillRequest, where it is passed along to resolve the redirect_uri for
     * non-refresh grants.
     */
    @Context
    private ConfigurationCache configurationCache;
    
    @Context
    private OverloadControllerService overloadControllerService;

    @Context
    ACSPerfPeg acsPerfPeg;

    /**
     * GET variant reading query parameters; unlike the POST form, a missing grant_type becomes
     * "authorization_code" here, so it never fails the grant_type check.
     */
    @GET
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces(MediaType.APPLICATION_JSON)
    public Response getToken(@QueryParam("grant_type")@DefaultValue("authorization_code") String grantType,
                             @QueryParam("client_id") String appName,
                             @QueryParam("code") String code,
                             @QueryParam("refresh_token") String refreshToken,
                             @QueryParam("redirect_uri") String redirectUri,
                             @QueryParam("state") String state) throws WSException {
        // Delegates to the POST handler, so both verbs share validation, forwarding, retry and
        // metrics.
        return token(grantType, appName, code, refreshToken, redirectUri, state);
    }
    
    /**
     * POST handler with no default for grant_type, so a form without it is rejected with 400 by
     * validateParams.
     */
    @POST
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces(MediaType.APPLICATION_JSON)
    public Response token(@FormParam("grant_type") String grantType,
                          @FormParam("client_id") String appName,
                          @FormParam("code") String code,
                          @FormParam("refresh_token") String refreshToken,
                          @FormParam("redirect_uri") String redirectUri,
                          @FormParam("state") String state) throws WSException {

        // When OAuth is switched off the request is answered with 503 before any validation or
        // logging.
        if (!OAuthUtils.isOAuthEnabled()) {
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).build();
        }

        // The overload reaction is left to AADSUtils.handleOverLoadCondition; if that call returns
        // normally, processing continues below.
        if(overloadControllerService.isOverloaded(AcsServices.TOKEN_SERVICE)){
            LOGGER.logBuilderFine("TOKEN Service Overloaded . Returning 503");
			AADSUtils.handleOverLoadCondition(true);
        }

        // Start time taken here, after the enable and overload checks, so respTime covers
        // validation, lookup and every upstream attempt including retries.
        long startTime = System.currentTimeMillis();
        LOGGER.logBuilderFine(
                "grant_type", "=", grantType,
                ", ",
                "refresh_token", refreshToken != null ? " provided, " : " is empty, ",
                "client_id", "=", appName,
                ", ",
                "code", code != null ? " provided" : " is empty",
                ", ",
                "state", "=", state,
                ", ",
                "redirect_uri", "=", redirectUri);
        // Throws WSException (400) on the first missing parameter; this happens outside the try,
        // so no failure counter is pegged for it.
        validateParams(grantType, appName, code, refreshToken);

        try {
            OAuthClientSettings oauthSettings;
            // An empty client_id can only get past validateParams when grant_type is
            // "refresh_token", so the else branch always has a non-empty refresh token to parse.
            if (!CommonUtils.isStringNullOrEmpty(appName)) {
                if (!oauthService.isAuthServerConfigured(appName)) {
                    LOGGER.logBuilderWarn("Invalid query param ", "client_id", ": ", appName);
                    throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "client_id");
                }
                oauthSettings = oauthService.getClientSettings(appName);
            } else {
                try {
                    // The refresh token must be a signed JWT; its "iss" claim selects the client
                    // settings, and a parse failure becomes 400 through the ParseException catch.
                    SignedJWT signedJWT = SignedJWT.parse(refreshToken);
                    String issuer = signedJWT.getJWTClaimsSet().getIssuer();
                    oauthSettings = oauthService.findClientSettingByIssuer(issuer);
                    if (oauthSettings == null) {
                        LOGGER.logBuilderWarn("No configuration for JWT issuer defined: ", issuer);
                        throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "refresh_token" + ". No configuration for JWT issuer defined: " + issuer);
                    }
                    // appName is overwritten with the resolved client id so the availability check
                    // below works the same for both lookup paths.
                    appName = oauthSettings.getClientId();
                    LOGGER.logBuilderFine("Refresh token issuer: ", issuer, ", ", "client_id", ": ", appName);
                } catch (ParseException e) {
                    LOGGER.logException(e,"Refresh token cannot be parsed: ", e);
                    throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "refresh_token");
                }
            }

            // An unavailable auth server gives 503 with a Retry-After header, and no counter is
            // pegged on this path.
            if (!oauthService.isAuthServerAvailable(appName)) {
                LOGGER.logBuilderWarn("Auth service not available for ", "client_id", ": ", appName);
                return Response.status(Response.Status.SERVICE_UNAVAILABLE).header(HttpHeaders.RETRY_AFTER, OAuthServiceConstants.RETRY_AFTER_VALUE_S).build();
            }

            String tokenUrl = oauthSettings.getTokenURL();
            Response response = requestToNode(oauthSettings,tokenUrl, grantType, redirectUri, code, refreshToken, state);
            // Retry on the other cluster nodes until one of them knows the user
            if(response.getEntity() != null && response.getEntity().toString().contains("User not found")){
                ClusterStore clusterStore = new ClusterStore();
                Set<ClusterServer> clusterServer = clusterStore.getAllClusterServers();
                Set<String> clusterNodes = clusterServer.stream().map(e -> e.getServerFqdn()).collect(Collectors.toSet());
                String[] tokens = oauthSettings.getTokenURL().split("/", 4);
                String schema = tokens[0];
                String filePart = tokens[3];
                for (String node : clusterNodes) {
                    String newTokenUrl = schema + "//" + node + ":8443/" + filePart;
                    response = requestToNode(oauthSettings,newTokenUrl, grantType, redirectUri, code, refreshToken, state);
                    // Stops at the first node whose reply has a body without "User not found"; if
                    // none does, the last node's reply is returned.
                    if(!(response.getEntity()==null || response.getEntity().toString().contains("User not found"))){
                        break;
                    }
                }
            }

            // Success is pegged whatever upstream status was relayed, since a non-200 reply is
            // returned, not thrown.
            long respTime = System.currentTimeMillis() - startTime;
            if (respTime > DConst.OAUTHSVC_RESPONSE_THRESHOLD)
                acsPerfPeg.pegTokenRequestProcessTimeAboveThreshold();
            LOGGER.logBuilderFine("AcsPerfPeg : " , acsPerfPeg , " respTime : " , respTime , " StartTime : " , startTime);
            acsPerfPeg.pegTokenRequestProcessTime(respTime);
            acsPerfPeg.pegTokenRequestSuccess();

            return response;
        } catch (OAuthServiceException e) {
            // Settings lookup failures become 500 and peg the failure counter.
            LOGGER.logException(e,"Failed to retrieve configuration : ",  e);
            acsPerfPeg.pegTokenRequestFailed();
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
        } catch (WSException e) {
            // WSExceptions already carry their status (400 for bad client_id or refresh token), so
            // they pass through without pegging a failure.
            throw e;
        } catch (Exception e) {
            // Any other error, such as an I/O failure while calling a node, becomes 500 with the
            // exception message.
            LOGGER.logException(e,"Failed to send request : ",  e);
            acsPerfPeg.pegTokenRequestFailed();
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
        }
    }

    /**
     * Builds the form request, adds HTTP Basic client credentials and executes it; called once per
     * node attempt with the same parameters.
     */
    private  Response requestToNode(OAuthClientSettings oauthSettings,String tokenUrl,String grantType,String redirectUri, String code, String refreshToken, String state) throws WSException, IOException {
        HttpPost method = fillRequest(tokenUrl, grantType, redirectUri, code, refreshToken, state);

        // The credential string is "clientId:secret"; e.g. "app:secret" encodes to "Basic
        // YXBwOnNlY3JldA==".
        String auth = OAuthResourcesUtils.getClientId(oauthSettings) + ":" +
                oauthSettings.getClientSecret();
        // Base64 output is plain ASCII, so decoding it with the default charset in new String
        // gives the same text.
        byte[] encodedAuth = Base64.encodeBase64(auth.getBytes(StandardCharsets.ISO_8859_1));
        String authHeader = "Basic " + new String(encodedAuth);
        return executeRequest(method, authHeader);
    }

    private void validateParams(String grantType, String appName, String code, String refreshToken) throws WSException {
        validateParam(grantType, "grant_type");
        // Authorization-code style grants need both client_id and code; refresh grants need only
        // refresh_token, which lets token() find the client from the token's issuer.
        if (!"refresh_token".equals(grantType)) {
            validateParam(appName, "client_id");
            validateParam(code, "code");
        } else {
            validateParam(refreshToken, "refresh_token");
        }

    }

    /**
     * Null and empty values are treated alike; each rejection pegs an invalid-request counter and
     * throws 400 naming the missing parameter.
     */
    private void validateParam(String value, String name) throws WSException {
        if (CommonUtils.isStringNullOrEmpty(value)) {
            acsPerfPeg.pegAuthorizeRequestInvalid();
            LOGGER.logBuilderWarn("Form param " + name + " not specified");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_2000001, "Form param " + name + " required to forward to AAS");
        }
    }

    private HttpPost fillRequest(String tokenUrl, String grantType, String redirectUri, String code,
                                 String refreshToken, String state) throws WSException {
        HttpPost method = new HttpPost(tokenUrl);
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("grant_type", grantType));
        // code and redirect_uri are sent only for non-refresh grants, and the redirect_uri is
        // first passed through OAuthResourcesUtils.getRedirectURI with the configuration cache.
        if (!"refresh_token".equals(grantType)) {
            redirectUri = OAuthResourcesUtils.getRedirectURI(configurationCache, redirectUri);
            form.add(new BasicNameValuePair("code", code));
            form.add(new BasicNameValuePair("redirect_uri", redirectUri));
        }
        // refresh_token and state are added whenever non-empty, whatever the grant type.
        if (!CommonUtils.isStringNullOrEmpty(refreshToken)) {
            form.add(new BasicNameValuePair("refresh_token", refreshToken));
        }
        if (!CommonUtils.isStringNullOrEmpty(state)) {
            form.add(new BasicNameValuePair("state", state));
        }
        // Each name is added at most once above, so toMap never meets a duplicate key; code and
        // refresh_token values are masked as "######" in the log.
        LOGGER.logBuilderFine("Sending token request URL: ", tokenUrl, ", form: ",
                form.stream().collect(Collectors.toMap(
                        NameValuePair::getName,
                        nvp -> "refresh_token".equals(nvp.getName()) || "code".equals(nvp.getName()) ? "######" : nvp.getValue())));
        // Parameters are URL-encoded as UTF-8 into the POST body.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
        method.setEntity(entity);
        return method;
    }

    private Response executeRequest(HttpPost method, String authHeader) throws IOException {
        // A new client is built for each call and closed by try-with-resources; the Authorization
        // header goes on as a default header, and the connect, socket and pool-wait timeouts all
        // use the same constant.
        try (
                CloseableHttpClient httpClient = HttpClientBuilder.create().
                        setDefaultHeaders(Collections.singletonList(new BasicHeader("Authorization", authHeader))).
                        setDefaultRequestConfig(RequestConfig.custom().
                                setConnectTimeout(OAuthServiceConstants.SOCKET_TIMEOUT).
                                setSocketTimeout(OAuthServiceConstants.SOCKET_TIMEOUT).
                                setConnectionRequestTimeout(OAuthServiceConstants.SOCKET_TIMEOUT).build()).build()) {
            CloseableHttpResponse response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();
            String responseString = null;
            // With no upstream body, responseString stays null and the relayed Response has no
            // entity, which token() treats as no "User not found" match.
            if (response.getEntity() != null) {
                responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            // Non-200 statuses are only logged; the caller gets them as an ordinary Response
            // rather than an exception.
            if (status != Response.Status.OK.getStatusCode()) {
                LOGGER.logBuilderWarn("Token URL returned the status: ", status, ", response: ", responseString);
            }
            // Upstream status and body text are relayed unchanged; upstream headers, including
            // content type, are not copied.
            return Response.status(status).entity(responseString).build();
        }
    }

}
