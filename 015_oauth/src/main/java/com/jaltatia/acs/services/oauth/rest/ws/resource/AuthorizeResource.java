/*
 * Handles GET on resources/authorize by checking that OAuth is enabled, the service is not
 * overloaded and the client's auth server is configured and reachable, then answering 302 to that
 * client's authorization URI with a URL-encoded query. The query depends on the client's
 * device-auth setting. When it is not enabled, the query carries response_type, a Base64 JSON
 * state (client id, app callback, the client's own state, test request id) and the client id. When
 * it is enabled, the token URL becomes redirect_uri and client_id is added only if it is not
 * "aads". Handling time and success, invalid or failed outcomes are pegged on ACSPerfPeg, and
 * CodeResources later decodes the state this class builds.
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import static com.jaltatia.acs.enums.Error_CE.ERROR_CE_0000000;
import static com.jaltatia.acs.enums.Error_CE.ERROR_CE_2000001;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.FOUND;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;

import com.jaltatia.acs.audit.perf.ACSPerfPeg;
import com.jaltatia.acs.constants.DConst;
import com.jaltatia.acs.enums.AcsServices;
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
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Base64;

import javax.annotation.security.PermitAll;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

/**
 * This resource is in place to redirect requests from TC or other app to the authorization URI of the configured IDP
 */
@PermitAll
@Path("resources/authorize")
public class AuthorizeResource {
    
    private static final Logger LOGGER = LoggerManager.getLogger(AuthorizeResource.class.getName());
    /**
     * The same AADSUtils mapper source is used by CodeResources to read the state back, so both
     * sides share one JSON shape.
     */
    private static final ObjectMapper OBJECT_MAPPER = AADSUtils.getObjectMapper();
    
    @Context private OAuthService oauthService;
    
    @Context private OAuthTestService oauthTestService;
    
    @Context private ConfigurationCache configurationCache;
    
    @Context private OverloadControllerService overloadControllerService;

    @Context
    ACSPerfPeg acsPerfPeg;
    
    /**
     * @param responseType the response type, "code" by default
     * @param appName the name of the application
     * @param redirectUri the address the IDP redirects back to
     * @param state value maintained by the client and returned to the client
     * @param appCbUri URI to forward user when done the process of getting the token code. Passed by the application
     * @param requestId id of an OAuth test request, if any
     * @return a redirect to the authorization URI
     */
    @GET
    public Response redirectAuthorizeRequest(
            @QueryParam("response_type") @DefaultValue("code") String responseType,
            @QueryParam("client_id") String appName,
            @QueryParam("redirect_uri") String redirectUri,
            @QueryParam("state") String state,
            @QueryParam("app_cb_uri") String appCbUri,
            @QueryParam("request_id") String requestId
                                        ) throws WSException{
        // Checked first: when OAuth is off, the test record for requestId is updated and a bare
        // 503 is returned without any perf pegs.
        if (!OAuthUtils.isOAuthEnabled()) {
            oauthTestService.updateStatus(requestId, OAuthTestStatus.SERVICE_UNAVAILABLE.getStatus(), true);
            return Response.status(SERVICE_UNAVAILABLE).build();
        }
        
        if (overloadControllerService.isOverloaded(AcsServices.AUTHORIZE_SERVICE)) {
            LOGGER.logBuilderFine("AUTHORIZE Service Overloaded . Returning 503");
            oauthTestService.updateStatus(requestId, OAuthTestStatus.OAUTH_NOT_ENABLED.getStatus(), true);
            AADSUtils.handleOverLoadCondition(true);
        }
        // Timing starts after the enablement and overload gates, so it covers validation,
        // configuration lookups and building the redirect.
        long startTime = System.currentTimeMillis();
        LOGGER.logBuilderFine("response_type", "=", responseType, ", ", "client_id", "=", appName, ", ",
                "redirect_uri", "=", redirectUri, ", ", "state", "=", state, ", ", "app_cb_uri", "=", appCbUri,
                 "request_id", "=", requestId);
        
        // A missing client_id raises 400. response_type fails only when sent empty, because an
        // absent one defaults to "code".
        validateParams(responseType, appName);
        
        // An unknown client is a client error (400), while a known client whose server is
        // unreachable gets 503 with Retry-After so the caller can retry.
        if (!oauthService.isAuthServerConfigured(appName)) {
            LOGGER.logBuilderWarn("Invalid query param ", "client_id", ": ", appName);
            acsPerfPeg.pegAuthorizeRequestInvalid();
            throw new WSException(BAD_REQUEST, ERROR_CE_0000000, "Invalid query param client_id");
        }
        if (!oauthService.isAuthServerAvailable(appName)) {
            LOGGER.logBuilderWarn("Auth service not available for ", "client_id", ": ", appName);
            acsPerfPeg.pegAuthorizeRequestInvalid();
            return Response.status(SERVICE_UNAVAILABLE).header(HttpHeaders.RETRY_AFTER,
                    OAuthServiceConstants.RETRY_AFTER_VALUE_S).build();
        }
        
        try {
            // The settings decide both the redirect_uri value and which parameters go into the
            // query below.
            OAuthClientSettings settings = oauthService.getClientSettings(appName);
            redirectUri = getRedirectURI(appName, redirectUri, settings);
            URI authURI = oauthService.getUriForApp(appName);
            StringBuilder query = new StringBuilder();
            
            // Example: with device auth "enabled" and client id "aads", the query is only
            // redirect_uri=<encoded token URL>; with any other client id, client_id comes first.
            if (!"enabled".equals(settings.getDeviceAuthEnabled())) {
                appendQueryParam(query, "response_type", responseType);
                // If serialisation fails, fillState returns null and no state is sent, so the code
                // callback has nothing to decode.
                String stateObjStr = fillState(appName, appCbUri, state, requestId);
                if (!CommonUtils.isStringNullOrEmpty(stateObjStr)) {
                    appendQueryParam(query, "state", stateObjStr);
                }
                appendQueryParam(query, "client_id", OAuthResourcesUtils.getClientId(settings));
            }else if (!"aads".equals(OAuthResourcesUtils.getClientId(settings))) {
                appendQueryParam(query, "client_id", OAuthResourcesUtils.getClientId(settings));
            }
            
            // redirect_uri is appended last in both branches.
            appendQueryParam(query, "redirect_uri", redirectUri);
            
            LOGGER.logBuilderFine("Redirecting to Authorization URI: ", authURI, "?", query);
            // Location is the authorization URI, then '?', then the built query, e.g. <auth
            // uri>?response_type=code&state=<b64>&client_id=<id>&redirect_uri=<encoded uri>.
            Response response =  Response.status(FOUND)
                    .header(HttpHeaders.LOCATION, authURI.toString() + "?" + query).build();
            long respTime = System.currentTimeMillis()-startTime;
            // Above DConst.OAUTHSVC_RESPONSE_THRESHOLD an extra threshold counter is pegged; the
            // time and the success are pegged in every case.
            if (respTime > DConst.OAUTHSVC_RESPONSE_THRESHOLD) {
                acsPerfPeg.pegTokenRequestProcessTimeAboveThreshold();
            }
            LOGGER.logBuilderFine("AcsPerfPeg : ", acsPerfPeg," respTime : ", respTime, " StartTime : ", startTime);
            
            acsPerfPeg.pegAuthorizeRequestProcessTime(respTime);
            acsPerfPeg.pegAuthorizeRequestSuccess();
            return response;
        }catch(OAuthServiceException e) {
            LOGGER.logException(e, "Failed to handle authorize request: ", e);
            acsPerfPeg.pegAuthorizeRequestFailed();
            throw new WSException(INTERNAL_SERVER_ERROR, ERROR_CE_0000000,
                    "Failed to retrieve the configuration due to " + e);
        }
    }
    
    /**
     * response_type is checked before client_id, so when both are missing only the response_type
     * error is reported.
     */
    private void validateParams(String responseType, String appName) throws WSException {
        validateParam(responseType, "response_type");
        validateParam(appName, "client_id");
    }
    
    /**
     * Pegs one invalid request and then throws 400, so the first missing value ends the request.
     */
    private void validateParam(String value, String name) throws WSException{
        if (CommonUtils.isStringNullOrEmpty(value)) {
            acsPerfPeg.pegAuthorizeRequestInvalid();
            LOGGER.logBuilderWarn("Query param " + name + " not specified");
            throw new WSException(BAD_REQUEST, ERROR_CE_2000001, "Query param " + name + " required");
        }
    }
    
    /**
     * Joins parameters with '&' and URL-encodes only the value as UTF-8 form data (spaces become
     * '+'); String.valueOf turns a null value into the text "null".
     */
    private void appendQueryParam(StringBuilder query, String paramName, String paramValue){
        if (query.length() > 0) {
            query.append("&");
        }
        try {
            query.append(paramName).append("=").append(URLEncoder.encode(String.valueOf(paramValue), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a standard charset, so this catch exists only to satisfy the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Serialises the four values to JSON, then encodes them in standard padded Base64. The '+',
     * '/' and '=' characters are later URL-encoded by appendQueryParam, and
     * CodeResources.parseState reverses the Base64 and JSON steps.
     */
    private String fillState(String clientId, String callbackURL, String state, String requestId){
        StateObject stateObj = new StateObject(clientId, callbackURL, state, requestId);
        try {
            byte[] byteStateObj = OBJECT_MAPPER.writeValueAsBytes(stateObj);
            return Base64.getEncoder().encodeToString(byteStateObj);
        }catch (JsonProcessingException e) {
            LOGGER.logException(e, "Failed to fill state: ", e);
            return null;
        }
    }
    
    /**
     * With device auth enabled, the token URL replaces the caller's redirect_uri and must be set;
     * otherwise an OAuthServiceException becomes a 500 in the caller. In all other cases the
     * choice is delegated to OAuthResourcesUtils with the configuration cache.
     */
    private String getRedirectURI(String appName, String redirectUri, OAuthClientSettings settings) 
            throws OAuthServiceException, WSException{
        if("enabled".equals(settings.getDeviceAuthEnabled())) {
            if(CommonUtils.isStringNullOrEmpty(settings.getTokenURL())) {
                throw new OAuthServiceException("Failed to find URI for app " + appName);
            }
            return settings.getTokenURL();
        }
        return OAuthResourcesUtils.getRedirectURI(configurationCache, redirectUri);
    }
    
}
