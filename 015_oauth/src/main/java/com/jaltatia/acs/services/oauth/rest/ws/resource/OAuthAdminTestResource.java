/*
 * Runs an admin-only test of the token flow. A POST checks the client and its auth server, then
 * builds an authorize URL tagged with client_id and a fresh request_id, stores it and marks it as
 * generated. A later GET reads the stored status back by that request_id. Storage and URL building
 * go through OAuthTestService, while OAuthService is used only for the configured and available
 * checks. Service failures on either path become INTERNAL_SERVER_ERROR carrying the service
 * message and the cause.
 */
package com.jaltatia.acs.services.oauth.rest.ws.resource;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.oauth.core.OAuthService;
import com.jaltatia.acs.services.oauth.core.OAuthServiceConstants;
import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatus;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;
import com.jaltatia.acs.services.oauth.test.OAuthTestService;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * REST resource for generating test request for token generation.
 *
 */

@RolesAllowed({"ADMIN", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN"})
@Path("resources/tokentest")
public class OAuthAdminTestResource {

   
    private static final Logger LOGGER = LoggerManager.getLogger(OAuthAdminTestResource.class.getName());

    @Context
    private OAuthService oauthService;
   
    // Supplies the authorize endpoint, request-id generation, URL parameter appending and
    // persistence of test requests and their status.
    @Context
    private OAuthTestService oAuthTestService;

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTestStatus(@QueryParam("requestId") String requestId) throws WSException {

        // A null or empty requestId is rejected as BAD_REQUEST before any lookup is attempted.
        if (CommonUtils.isStringNullOrEmpty(requestId)) {
            LOGGER.logBuilderWarn("Invalid query param ",  "request_id", ": ", requestId);
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "request_id");
        }

        try {

            OAuthTestStatusDTO oAuthTestStatusDTO = oAuthTestService.getTestStatus(requestId);
            return Response.ok().entity(oAuthTestStatusDTO).build();
        } catch (OAuthServiceException e) {
            LOGGER.logException(e,"Failed to fetch test status ",  e);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
        }

    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response createNewTest(@QueryParam("clientId") String clientId) throws WSException {

        if (CommonUtils.isStringNullOrEmpty(clientId)) {
            LOGGER.logBuilderWarn("Invalid query param ",  "client_id", ": ", clientId);
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "client_id");
        }

        // A client_id with no configured auth server gets exactly the same BAD_REQUEST message as
        // a missing one, so callers cannot tell the two cases apart.
        if (!oauthService.isAuthServerConfigured(clientId)) {
            LOGGER.logBuilderWarn("Invalid query param ", "client_id", ": ", clientId);
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_0000000, "Invalid query param " + "client_id");
        }

        // When the server is configured but not reachable, the method returns 503 with a
        // Retry-After header and the down status text as the body instead of throwing. No test
        // request is stored in that case.
        if (!oauthService.isAuthServerAvailable(clientId)) {
            LOGGER.logBuilderWarn("Auth service not available for ", "client_id", ": ", clientId);
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).header(HttpHeaders.RETRY_AFTER, OAuthServiceConstants.RETRY_AFTER_VALUE_S).entity(OAuthTestStatus.KEYCLOAK_DOWN.getStatus()).build();
        }

        try {

            String authorizationEndpoint = oAuthTestService.getAuthorizeEndpoint();

            // The id is generated before the URL is finished because it is embedded as the
            // request_id parameter and also keys the stored record, which is how getTestStatus
            // later finds it.
            String requestId = oAuthTestService.generateRandomRequestId();

            authorizationEndpoint = oAuthTestService.appendParam(authorizationEndpoint, "client_id", clientId);

            authorizationEndpoint = oAuthTestService.appendParam(authorizationEndpoint, "request_id", requestId);

            OAuthTestStatusDTO oAuthTestStatusDTO = oAuthTestService.saveRequest(clientId, requestId, authorizationEndpoint);

            // The status is set only after saving, since updateStatus addresses the record by
            // requestId. The DTO returned below is the one saveRequest produced before this update
            // ran.
            oAuthTestService.updateStatus(requestId, OAuthTestStatus.AUTHORIZATION_URL_GENERATED.getStatus());

            return Response.ok().entity(oAuthTestStatusDTO).build();

        } catch (OAuthServiceException e) {
            LOGGER.logException(e,"Client settings not found for clientId ",  e);
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000, e.getMessage(), e);
        }

    }

}
