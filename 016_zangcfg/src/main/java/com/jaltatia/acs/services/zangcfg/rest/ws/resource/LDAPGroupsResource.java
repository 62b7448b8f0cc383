package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.zangcfg.util.ZangCfgUtils;
import com.jaltatia.cas.directory.common.LdapUserData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;

/**
 * REST API for organizing the Directory Group related information
 * from the Service
 *
 * AUTH:
 *    ADMIN
 *    AUDITOR
 *    SERVICEADMIN
 *    SERVICEMAINTENANCE
 *
 */
@RolesAllowed({ "ADMIN", "AUDITOR","SERVICEADMIN","SERVICEMAINTENANCE" })
@Path("admin/resources/ldapdirectory/group/")
@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
@Produces({ "application/vnd.jaltatia.ads.ldapdirectory.groupusers.v1+json; q=1.0", MediaType.APPLICATION_JSON + "; q=0.9",
        "application/vnd.jaltatia.ads.error.v1+json" })
public class LDAPGroupsResource {
    private static final Logger LOGGER = LoggerManager.getLogger(LDAPGroupsResource.class.getName());
    public static final String  GROUP_USERS_NODE       = "group_users";
    public static final String  DISTINGUISHED_NAME     = "distinguished_name";
    private static final String ERROR_VALIDATING_GROUP_DN = "An error occurred on validating distinguished name on Directory service";
    private static final String GROUP_DN_NOT_EMPTY = "The Group parameter distinguished_name should not be empty or null";

    /**
     *
     * Verifies the distinguishedName in the Directory service and retrieves the users of the group
     *
     * @param distinguishedName the distinguished name of the group
     * @return Users of the group
     *
     * @throws WSException
     *             If the distinguished name is blank or the directory service lookup fails
     */
    @GET
    @Path("groupusers")
    public Response getUserInGroup(@QueryParam (value=DISTINGUISHED_NAME) String distinguishedName) throws WSException {

        LOGGER.finest("getUserInGroup invoked");

        //The group distinguished name must be given
        if(StringUtils.isBlank(distinguishedName)){
            // StringUtils.isBlank rejects null, empty and whitespace-only names alike, so the
            // directory is never queried without a usable name and the caller gets 400 with
            // ERROR_CE_8805.
            LOGGER.logBuilderError("The Group parameter distinguished_name should not be empty or null");
            throw new WSException(Status.BAD_REQUEST,Error_CE.ERROR_CE_8805,GROUP_DN_NOT_EMPTY);
        }
        LOGGER.logBuilderFine("Getting the users from Group ",distinguishedName);

        //Initialize the return map data
        Map<String,List<LdapUserData>> groupUsers = new HashMap<String,List<LdapUserData>>();

        // Only DirectoryException is mapped here, to 500 with ERROR_CE_8001 and the directory's
        // own message; any other exception from the lookup propagates unchanged.
        try {
            //Validate Group in Directory service
            List<LdapUserData> groupUsersList =  ZangCfgUtils.getDirectoryLdapGroupUsers(distinguishedName);
            
            //Resulting data
            groupUsers.put(GROUP_USERS_NODE, groupUsersList);
            
        } catch (DirectoryException e) {
            LOGGER.logBuilderError(ERROR_VALIDATING_GROUP_DN,e);
            throw new WSException(Status.INTERNAL_SERVER_ERROR,Error_CE.ERROR_CE_8001,e.getMessage());
        }

        // The body always has the single key "group_users", holding the list exactly as the
        // directory lookup returned it.
        return Response.ok().entity(groupUsers).build();


    }

}
