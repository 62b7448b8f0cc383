/*
 * Handles the browser redirect that brings an authorization code back from the identity provider.
 * The GET and POST entry points share one flow. It answers 503 when OAuth is off, checks overload,
 * decodes the Base64 JSON state and requires code and grant_type. When the state carries a request
 * id, the handler completes an OAuth test itself: it posts the code to the token endpoint and
 * records each step through the test service. Otherwise it rebuilds the query string and checks
 * the callback against the client's scheme or the REST front end host. It then answers with a 302
 * to the token resource under that callback, pegging timing and outcome counters.
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import static com.jaltatia.acs.enums.Error_CE.ERROR_CE_2000001;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.FOUND;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.OK;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.enums.AcsServices;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.overload.OverloadControllerService;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceConstants;
import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatus;
import com.jaltatia.acs.services.oauth.rest.ws.dto.StateObject;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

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

/**
 * This resource receives the auth code from the IDP and forwards it to the token resource under the application's
 * callback URI; for OAuth test requests it requests the token itself
 */
@PermitAll
@Path("resources/code")
public class CodeResources {

    private static final Logger LOGGER = LoggerManager.getLogger(CodeResources.class.getName());
    
    /**
     * Consulted at the start of every code request for the CODE_SERVICE overload state.
     */
    @Context
    private OverloadControllerService overloadControllerService;

    /**
     * Counters for invalid, failed and successful code requests and their processing time.
     */
    @Context
    ACSPerfPeg acsPerfPeg;
    
    /**
     * Shared mapper that parseState uses to turn the decoded state bytes into a StateObject.
     */
    private static final ObjectMapper OBJECT_MAPPER = AADSUtils.getObjectMapper();
    
    /**
     * Records status, token and validation for OAuth test requests keyed by the state's request
     * id, and supplies the token endpoint URL.
     */
    @Context 
    private OAuthTestService oAuthTestService;
    
    /**
     * Tells whether an auth server is configured or reachable for a client id; used by the
     * callback check and by the test failure path.
     */
    @Context
    private OAuthService oAuthService;

    /**
     * Supplies the REST front end host, which a callback URI may point at whatever the client id.
     */
    @Context
    private ConfigurationCache configurationCache;
    
    /**
     * 
     * @param code IDP identifier of auth token generated during auth process
     * @param grantType the grant type, "authorization_code" by default
     * @param state the encoded state sent with the authorize request
     * @param uriInfo all query params received, other than state, will be forwarded to the callback
     * @return a redirect to the callback token resource, or the OAuth test result
     */
    @GET
    public Response forwardToCallbackGet(
            @QueryParam("code") String code,
            @QueryParam("grant_type") @DefaultValue("authorization_code") String grantType,
            @QueryParam("state") String state,
            @Context UriInfo uriInfo) throws WSException{
        // GET shares the POST flow, and only the grant_type default differs. A GET without
        // grant_type passes validation as authorization_code, while a POST without it is rejected
        // with 400.
        return forwardToCallback(code, grantType, state, uriInfo);
    }
    
    /**
     * State is parsed before validation so the callback URI and client id are known, and the test
     * branch returns before the callback check is reached.
     */
    @POST
    public Response forwardToCallback(
            @QueryParam("code") String code,
            @QueryParam("grant_type") String grantType,
            @QueryParam("state") String state,
            @Context UriInfo uriInfo) throws WSException{

        // With OAuth disabled the request is answered with 503 before any counter is pegged or
        // parameter is read.
        if (!OAuthUtils.isOAuthEnabled())
            return Response.status(SERVICE_UNAVAILABLE).build();
        // On overload the outcome is left to AADSUtils.handleOverLoadCondition; if that call
        // returns, the request is processed as usual.
        if (overloadControllerService.isOverloaded(AcsServices.CODE_SERVICE)) {
            LOGGER.logBuilderFine("CODE Service Overloaded . Returning 503");
            AADSUtils.handleOverLoadCondition(true);
        }
        // Start of the window pegged as process time; only the redirect path below reads it.
        long startTime = System.currentTimeMillis();

        LOGGER.logBuilderFine("code", "=", code, ", ", "grant_type", "=", grantType, ", ", "state", "=", state);
        
        // An absent or unreadable state still yields a StateObject, so the getters below can be
        // called without a null check.
        StateObject stateObj = parseState(state);
        // With no callback in the state, the client's default custom callback is used, so a state
        // that decodes to only a client id still gets a destination.
        String callBackURI = CommonUtils.isStringNullOrEmpty(stateObj.getCallbackUri()) ? OAuthUtils.getDefaultCustomCallback(stateObj.getClientId()) : stateObj.getCallbackUri();
        
        validateParams(code, grantType);
        // The forwarded query keeps every incoming parameter except state, then adds client_id and
        // the client's own state taken from the decoded object.
        String params = parseQueryParams(uriInfo.getQueryParameters(), stateObj);
        LOGGER.logBuilderFine("Query parameters : ", params);

        // A request id in the state marks an OAuth test: the token is fetched here and no redirect
        // is sent, and an OAuthServiceException is wrapped as a 500.
        if (!CommonUtils.isStringNullOrEmpty(stateObj.getRequestId())) {
            try {
                return getTokenOAuthTest(code, grantType, stateObj);
            } catch (OAuthServiceException e) {
                LOGGER.logBuilderWarn("Exception on generating token : ", e.getMessage());
                throw new WSException(INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
            }
        }

        try {
            // only the client's own callback scheme or this cluster's REST front end may receive the code
            URI callback = URI.create(callBackURI);
            if (!(stateObj.getClientId() != null && oAuthService.isAuthServerConfigured(stateObj.getClientId())
                    && stateObj.getClientId().equalsIgnoreCase(callback.getScheme()))
                    && !configurationCache.getRestFrontendHost().equalsIgnoreCase(callback.getHost())) {
                acsPerfPeg.pegCodeRequestInvalid();
                LOGGER.logBuilderWarn("Callback address not allowed: ", callBackURI);
                throw new WSException(BAD_REQUEST, ERROR_CE_2000001, "Callback address not allowed");
            }
            // The path segments acs, resources and token are appended to the callback, and the
            // rebuilt parameters replace any query it already had.
            Response response = Response.status(FOUND)
                    .location(UriBuilder.fromPath(callBackURI)
                    .path("acs")
                    .path("resources")
                    .path("token")
                    .replaceQuery(params)
                    .build()).build();

            // Only successful redirects are timed; a time above OAUTHSVC_RESPONSE_THRESHOLD
            // milliseconds pegs an extra counter as well as the time itself.
            long respTime = System.currentTimeMillis()-startTime;
            
            if (respTime > DConst.OAUTHSVC_RESPONSE_THRESHOLD) {
                acsPerfPeg.pegCodeRequestProcessTimeAboveThreshold();
            }
            LOGGER.logBuilderFine("AcsPerfPeg : ", acsPerfPeg," respTime : ", respTime, " StartTime : ", startTime);
            acsPerfPeg.pegCodeRequestProcessTime(respTime);
            acsPerfPeg.pegCodeRequestSuccess();
            return response;
        }catch (IllegalArgumentException | CommonDataStoreException e) {
            acsPerfPeg.pegCodeRequestFailed();
            LOGGER.logBuilderWarn("Exception on processing code request : ", e.getMessage());
            throw new WSException(INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
        }
        
    }
    
    /**
     * This method will validate the code, grantType by invoking the get token API
     * in AADS and will update the database with the status of the test
     * 
     * @param code the auth code received from the IDP
     * @param grantType the grant type
     * @param state the decoded state of the test request
     */
    public Response getTokenOAuthTest(String code, String grantType, StateObject state) throws OAuthServiceException {
        LOGGER.logBuilderInfo("Printing parameters in code resource");
        LOGGER.logBuilderInfo("code ", code);
        LOGGER.logBuilderInfo("grant type ", grantType);
        LOGGER.logBuilderInfo("state ", state);
        String requestId = state.getRequestId();
        // First status recorded for the test request; the later ones follow the outcome of the
        // token call.
        oAuthTestService.updateStatus(requestId, OAuthTestStatus.CODE_FROM_IDP_RECEIVED.getStatus());

        String tokenUrl = oAuthTestService.getAADSOAuthTokenEndpoint();
        LOGGER.logBuilderInfo("token uri ", tokenUrl);

        // The token request is a UTF-8 form post carrying grant_type, code and the client id from
        // the state.
        HttpPost method = new HttpPost(tokenUrl);

        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("grant_type",grantType));
        form.add(new BasicNameValuePair("code",code));
        form.add(new BasicNameValuePair("client_id",state.getClientId()));

        // The logged form is collected into a name-to-value map in which any refresh_token value
        // is masked.
        LOGGER.logBuilderFine("Sending token request URL: ", tokenUrl, ", form: ",
                form.stream().collect(Collectors.toMap(
                        NameValuePair::getName, nvp -> "refresh_token".equals(nvp.getName()) ? "######" : nvp.getValue())));

        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
        method.setEntity(entity);

        Response response = null;
        try {
            // executeRequest hands back the endpoint's status and body for any HTTP status, so the
            // updates below run whenever the call completes; only an IOException reaches the
            // catch.
            response = executeRequest(method, null);
            // The entity is the response body string; it is stored as the token and then passed
            // unchanged to validateToken.
            oAuthTestService.updateToken(requestId, response.getEntity().toString());
            oAuthTestService.updateStatus(requestId, OAuthTestStatus.TOKEN_GENERATED.getStatus());
            oAuthTestService.validateToken(requestId, response.getEntity().toString());
            return Response.ok().entity("Token generated, You may close this window").build();
        } catch (IOException e) {
            LOGGER.logException(e, "could not execute request", e);
            // On a transport failure the test gets an extra status when the auth server is
            // unreachable, then the exception message, then a final not-received status, in that
            // order.
            if(!oAuthService.isAuthServerAvailable(state.getClientId())) {
                oAuthTestService.updateStatus(requestId, OAuthTestStatus.KEYCLOAK_DOWN.getStatus());
            }
            oAuthTestService.updateStatus(requestId, e.getMessage());
            oAuthTestService.updateStatus(requestId, OAuthTestStatus.TOKEN_NOT_RECEIVED.getStatus());
        }
        return response;
    }
    
    /**
     * Builds a fresh client per call, using one timeout for connect, socket and connection lease.
     * The reply becomes a JAX-RS Response holding its status and its body as a UTF-8 string, or a
     * null entity when the reply has no body.
     */
    private Response executeRequest(HttpPost method, String authHeader) throws IOException {
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setDefaultHeaders(Collections.singletonList(new BasicHeader(HttpHeaders.AUTHORIZATION, authHeader)))
                .setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(OAuthServiceConstants.SOCKET_TIMEOUT)
                .setSocketTimeout(OAuthServiceConstants.SOCKET_TIMEOUT)
                .setConnectionRequestTimeout(OAuthServiceConstants.SOCKET_TIMEOUT)
                .build())
                .build();

        // try-with-resources closes the client, and its connections with it, after the body has
        // been read into a string.
        try(CloseableHttpClient closeable = httpClient) {
            CloseableHttpResponse response = httpClient.execute(method);
            int status = response.getStatusLine().getStatusCode();
            String responseString = null;
            if (response.getEntity() != null) {
                responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            }
            if (status != OK.getStatusCode()) {
                LOGGER.logBuilderWarn("Token URL returned the status: ", status, ", response: ", responseString);
            }
            return Response.status(status).entity(responseString).build();
        }
    }

    /**
     * Each check pegs an invalid request and throws 400 on a null or empty value; code is checked
     * first, so a request missing both reports code.
     */
    private void validateParams(String code, String grantType) throws WSException {
        validateParam(code, "code");
        validateParam(grantType, "grant_type");
    }
    
    private void validateParam(String value, String name) throws WSException{
        if (CommonUtils.isStringNullOrEmpty(value)) {
            acsPerfPeg.pegCodeRequestInvalid();
            LOGGER.logBuilderWarn("Query param " + name + " not specified");
            throw new WSException(BAD_REQUEST, ERROR_CE_2000001, "Query param " + name + " required");
        }
    }
    
    /**
     * Values are URL-encoded as UTF-8 and joined with &, and a parameter with several values
     * appears once per value. For example, query code=a b&state=xyz with client id c1 and client
     * state s1 gives code=a+b&client_id=c1&state=s1.
     */
    private String parseQueryParams(MultivaluedMap<String, String> queryParameters, StateObject stateObj) {
        StringBuilder params = new StringBuilder();
        queryParameters.forEach((paramName, valuesList) ->
                valuesList.forEach((value) -> {
                    // The incoming state is dropped in any letter case, because the decoded client
                    // state takes its place.
                    if (!"state".equalsIgnoreCase(paramName)) {
                        appendParam(params, paramName, value);
                    }
                }));

        if (!CommonUtils.isStringNullOrEmpty(stateObj.getClientId())) {
            appendParam(params, "client_id", stateObj.getClientId());
        } 
        if (!CommonUtils.isStringNullOrEmpty(stateObj.getClientState())) {
            appendParam(params, "state", stateObj.getClientState());
        }

        return params.toString();
    }

    /**
     * Only the value is encoded; the name is appended exactly as received.
     */
    private void appendParam(StringBuilder params, String paramName, String paramValue) {
        if (params.length() > 0) {
            params.append("&");
        }
        params.append(paramName).append("=").append(URLEncoder.encode(paramValue, StandardCharsets.UTF_8));
    }
    
    /**
     * State is expected as Base64 of a JSON StateObject. An empty state gives all-null fields, and
     * a state that is not valid Base64 or not valid JSON is kept whole as the third constructor
     * argument with the others null.
     */
    private StateObject parseState(String state) {
        if (CommonUtils.isStringNullOrEmpty(state))
            return new StateObject(null, null, null, null);
        try {
            return OBJECT_MAPPER.readValue(Base64.getDecoder().decode(state.getBytes()), StateObject.class);
        }catch (IllegalArgumentException e) {
            LOGGER.logBuilderInfo("State is not base64 decoded value: ", state);
        }catch(IOException e) {
            LOGGER.logBuilderInfo("State cannot be read as json object: ", state);
        }
        return new StateObject(null, null, state, null);
    }
    
}
