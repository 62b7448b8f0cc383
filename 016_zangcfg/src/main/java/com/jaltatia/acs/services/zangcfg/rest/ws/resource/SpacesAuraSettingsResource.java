/*
 * Serves a GET endpoint that returns Spaces users' Aura settings for one source. The handler trims
 * and checks the source path segment, then checks every query parameter name and value through
 * validateParam. It optionally runs an audit, then asks the management service for the settings
 * that follow the given last user id and time UUID. CEExceptions from the service become
 * WSExceptions whose HTTP status depends on the error code. On success the result DTO is the
 * entity of a 200 response.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.constants.SpacesConstants;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUsersAuraSettingsResDTO;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * SpacesAuraSettingsResource REST service resource
 *
 */
@RolesAllowed({ "ADMIN", "SERVERTOSERVER", "SERVICEADMIN" })
@Path("resources/spacesuseraurasettings/details/")
@Produces({ "application/vnd.jaltatia.ads.spacesuseraurasettings.details.v1+json; q=1.0", MediaType.APPLICATION_JSON + "; q=0.9",
        "application/vnd.jaltatia.ads.error.v1+json" })
public class SpacesAuraSettingsResource {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesAuraSettingsResource.class.getName());

    // Injected per request by the JAX-RS runtime. The handler reads the raw query map from it so
    // that unknown parameter names, which the annotated parameters would otherwise ignore, can be
    // rejected.
    @Context
    UriInfo uriInfo;

    
    // package-private to allow mocking
    SpacesManagementService getSpacesManagementService() {
        // Looked up on each call rather than held in a field, so a request with force_audit
        // fetches the service twice.
        return SpacesCfgServiceContext.getSpacesManagementService();
    }

    /*
     * REST call to retrieve the Spaces users' Aura settings for the given source
     */
    @GET
    @Path("{source}")
    public Response getSpacesUserAuraSettings(@PathParam("source") String source, @QueryParam (value="last_user_id") String lastUserId,
            @QueryParam (value="last_updated_time_uuid") String lastUpdatedTimeUUID,
            @QueryParam (value="force_audit") boolean forceAudit
            ) throws WSException {
        LOGGER.finest("Get spaces user aura settings information");
        LOGGER.logBuilderFinest("Get spaces user aura settings information for source:", source,
                ",last_user_id:", lastUserId,
                ",last_updated_time_uuid:", lastUpdatedTimeUUID);

        // Start time for the duration logged just before the response is built.
        long startTime = System.currentTimeMillis();
        // Only trailing whitespace is stripped, so 'spacesgateway  ' becomes 'spacesgateway',
        // while a leading or inner space stays and fails the pattern below.
        source = source.replaceAll("\\s+$", "");

        // The pattern accepts one or more lowercase letters, digits or dashes: '500ef7bb-5064'
        // passes, while 'SpacesGateway' fails on its capitals.
        if (CommonUtils.isStringNullOrEmpty(source) || ! source.matches("^([a-z0-9-])+$")) {
            throw new WSException(Status.BAD_REQUEST, Error_CE.ERROR_CE_6000031, "The source path parameter is not valid, please provide correct parameter(allowed format: '^([a-z0-9-])+$'). [Should not be empty. Spaces not allowed. Accepts lowercase letter, number and dash(-). Examples: 'spacesgateway', '500ef7bb-5064-42e4-8b40-059ac9127067'].");
        }

        Map<String, List<String>> queryParam = uriInfo.getQueryParameters();

        // This check runs before the service is touched, so a request with a bad parameter never
        // starts an audit.
        if (!validateParam(queryParam)) {
            throw new WSException(Status.BAD_REQUEST, Error_CE.ERROR_CE_6000032, "The query parameter is not valid, please provide correct value(only force_audit or last_user_id or last_updated_time_uuid query\r\n" + 
            		 							"parameter allowed. last_updated_time_uuid query parameter value should be UUID convertible. force_audit query parameter value should be true or false).");
        }
        
        // This default is replaced by the service result; every CEException below ends in an error response.
        SpacesUsersAuraSettingsResDTO spacesUserAuraSet = new SpacesUsersAuraSettingsResDTO();
        
        try {
        	// The audit call comes first, and a CEException from it skips the settings read and
        	// goes to the mapping below.
        	if(forceAudit) {
        		getSpacesManagementService().invokeAuraSettingsAuditWithCond(true);
        	}
        	// A null or empty last_updated_time_uuid is passed as null. Any other value was
        	// already shown to parse in validateParam, which checks the same first value that
        	// @QueryParam binds, so UUID.fromString cannot fail here.
        	spacesUserAuraSet = getSpacesManagementService().processSpacesAuraSettingRequest(source, lastUserId,
                CommonUtils.isStringNullOrEmpty(lastUpdatedTimeUUID) ? null : UUID.fromString(lastUpdatedTimeUUID));
        } catch (CEException e) {
            // Only exceptions that carry both an error code and a detail get a status chosen by
            // code. For example, ERROR_CE_6000034 becomes a 501 that keeps its own code and
            // detail.
            if (e.getErrorCe() != null && e.getErrorDetail() != null) {
                LOGGER.logException(e, "Spaces Aura settings resource caught the exception");
                switch (e.getErrorCe()) {
                    case ERROR_CE_6000033:
                        throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(),
                                e.getErrorDetail());
                    case ERROR_CE_6000034:
                        throw new WSException(Status.NOT_IMPLEMENTED, e.getErrorCe(),
                                e.getErrorDetail());
                    case ERROR_CE_6000035:
                    case ERROR_CE_6000036:
                    case ERROR_CE_6000037:
                        // Codes 6000035 to 6000037 return 503 and add a Retry-After header set to
                        // SpacesConstants.RETRY_AFTER_SECONDS. The map is an anonymous HashMap
                        // subclass filled in its instance initializer.
                        Map<String, Object> additionalHeader = new HashMap<String, Object>() {{
                                put("Retry-After", SpacesConstants.RETRY_AFTER_SECONDS);
                        }};

                        throw new WSException(Status.SERVICE_UNAVAILABLE, e.getErrorCe(),
                                e.getErrorDetail(), additionalHeader);
                    case ERROR_CE_6000038:
                    case ERROR_CE_6000039:
                    case ERROR_CE_6000040:
                    case ERROR_CE_6000041:
                        throw new WSException(Status.CONFLICT, e.getErrorCe(),
                                e.getErrorDetail());
                    // Any other code keeps its code and detail but is reported as a 500.
                    default:
                        throw new WSException(Status.INTERNAL_SERVER_ERROR, e.getErrorCe(),
                                e.getErrorDetail());
                }
            } else {
                // A CEException without a code or detail becomes a generic 500. When its cause is
                // itself a CEException, that cause is logged as well.
                if (!(e.getCause() instanceof CEException)) {
                    LOGGER.logException(e, "Spaces Aura settings resource caught the exception");
                    throw new WSException(Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000,
                            "Some unexpected error occurred. Please see detailed message in server logs", e);
                }
                // Only the cause's message is logged here, while the outer exception e is attached
                // to the WSException.
                CEException cee = (CEException) e.getCause();
                LOGGER.logBuilderError("Spaces user Aura settings resource caught the exception ", cee.getMessage());
                throw new WSException(Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_0000000,
                        "Some unexpected error occurred. Please see detailed message in server logs", e);
            }
        }

        LOGGER.logBuilderFinest("Spaces user aura settings getSpacesUserAuraSettings completed in ",
                (System.currentTimeMillis() - startTime), " milliseconds.");
        return Response.ok().entity(spacesUserAuraSet).build();
    }

    // Returns true when the query map is empty, or when every name is last_user_id,
    // last_updated_time_uuid or force_audit and its value is valid. The first unknown name or bad
    // value returns false at once. Only the first value of each parameter is checked, so
    // '?force_audit=true&force_audit=maybe' passes.
    boolean validateParam(Map<String, List<String>> queryParam) {
        boolean result = false;
        
        if(queryParam.isEmpty()) {
        	result = true;
        	return result;
        }
        
        for(String param : queryParam.keySet()) {
        	if(!"last_user_id".equals(param) && !"last_updated_time_uuid".equals(param)
        		&& !"force_audit".equals(param)) {
        		result = false;
        		return result;
        	}
        	// Set for every known name. The value checks below may reset it to false and return.
        	result = true;
        	
        	if("last_updated_time_uuid".equals(param)) {        			
        		String uuid = queryParam.get(param).get(0);
		        try { 
		        	// UUID.fromString throws IllegalArgumentException for text not in the
		        	// dash-separated hex group form, so a value such as 'abc' makes the method
		        	// return false.
		        	UUID.fromString(uuid); 
		        } 
		        catch(IllegalArgumentException e) { 
		        	result = false;
		        	return result;
		        } 
        	}
        	if("force_audit".equals(param)) {        			
        		String forceAuditVal = queryParam.get(param).get(0);
        		// Case is ignored, so 'TRUE' and 'False' pass while '1' or 'yes' fail.
        		if(forceAuditVal.equalsIgnoreCase("true") || forceAuditVal.equalsIgnoreCase("false")) {
        			result = true;
        		} else {
        			result = false;
        			return result;
        		}
        	}
        }
        
        return result;
    }

}
