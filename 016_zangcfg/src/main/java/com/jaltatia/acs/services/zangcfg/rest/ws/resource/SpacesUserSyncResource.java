/*
 * Exposes two admin POST endpoints for Spaces user sync. One triggers an immediate sync through
 * the management service and returns only the status name of the result. The other validates a
 * schedule request, converts its interval to hours and its start time to epoch milliseconds, and
 * hands both to the service as an LdapAuditDto. Bad input is rejected with 400 before the service
 * is called, and CEException from the service is rethrown as a 500 WSException that carries the
 * same error code and detail.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.resource;

import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.acs.services.zangcfg.core.SpacesManagementService;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesSyncScheduleReqDto;
import com.jaltatia.acs.services.zangcfg.rest.ws.message.SpacesUserSyncResDTO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oamp.common.dto.LdapAuditDto;
import com.jaltatia.cas.usersync.UserSyncResponse;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@RolesAllowed("ADMIN")
@Path("admin/resources/spaces/")
@Produces({"application/vnd.jaltatia.ads.spaces.forcesync.v1+json; q=1.0",
        "application/json; q=0.9",
        "application/vnd.jaltatia.ads.error.v1+json"})
public class SpacesUserSyncResource {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesUserSyncResource.class.getName());

    // Fetches the service from the static context on every call rather than caching it in a field;
    // package-private, so a same-package subclass can override it.
    SpacesManagementService getSpacesManagementService() {
        return SpacesCfgServiceContext.getSpacesManagementService();
    }

    /**
     * This API exposes endpoint for invoking force sync to fetch the users from Spaces
     */
    @POST
    @Path("forcesync")
    @RolesAllowed({"ADMIN", "SERVICEADMIN"})
    @Consumes({"application/vnd.jaltatia.ads.spaces.forcesync.v1+json; q=1.0",
            "application/json; q=0.9"})
    public Response spacesForceSync() throws WSException {
        LOGGER.finest("spacesForceSync invoked");

        try {
            UserSyncResponse response = getSpacesManagementService().invokeSpacesUsersForceSync();
            // A null result is treated as a failure and mapped to 500 with its own error code,
            // separate from service exceptions.
            if (null == response) {
                throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, Error_CE.ERROR_CE_6000059, "Failed to generate response for executing Force Spaces Sync");
            } else {
                SpacesUserSyncResDTO spacesUserSyncResDTO = new SpacesUserSyncResDTO();
                // Only the enum constant's name is exposed to the client; any other data in the
                // sync response is dropped.
                spacesUserSyncResDTO.setStatus(response.getStatus().name());
                return Response.ok(spacesUserSyncResDTO).build();
            }
        } catch (CEException e) {
            LOGGER.logException(e, "Exception while trying to force a user synchronization from Spaces");
            // Keeps the service's error code and detail and attaches the cause, so the client sees
            // the underlying error rather than a generic one.
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }
    }

    /**
     * This API exposes endpoint for setting the user sync schedule
     */
    @POST
    @Path("schedulesync")
    @RolesAllowed({"ADMIN", "SERVICEADMIN"})
    @Consumes({"application/vnd.jaltatia.ads.spaces.schedulesync.v1+json; q=1.0",
            "application/json; q=0.9"})
    public Response saveSpacesAuditSettings(SpacesSyncScheduleReqDto spacesSyncScheduleReqDto) throws WSException {
        LOGGER.logBuilderFine("Save spaces sync parameters: ", spacesSyncScheduleReqDto);
        // Must run before the conversions below, which assume the three fields are non-blank and
        // the unit is one of the accepted values.
        validateInputDTO(spacesSyncScheduleReqDto);

        int syncIntervalhours = getSyncIntervalHours(spacesSyncScheduleReqDto);
        // The interval is converted before the date, so a request with both fields invalid reports
        // the interval error.
        long syncDate = getLongSyncDate(spacesSyncScheduleReqDto.getSyncDateString());
        LdapAuditDto ldapAuditDto = new LdapAuditDto(syncDate, syncIntervalhours);

        try {
            getSpacesManagementService().setSpacesAuditSettings(ldapAuditDto);
        } catch (CEException e) {
            throw new WSException(Response.Status.INTERNAL_SERVER_ERROR, e.getErrorCe(), e.getErrorDetail(), e);
        }
        return Response.ok().build();
    }

    private void validateInputDTO(SpacesSyncScheduleReqDto spacesSyncScheduleReqDto) throws WSException {
        // Checks run in a fixed order and the first failure wins; each missing field has its own
        // error code.
        if (spacesSyncScheduleReqDto.getSyncDateString() == null ||
                spacesSyncScheduleReqDto.getSyncDateString().trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory sync_date_string");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000063, "Request should have mandatory sync_date_string");
        }
        if (spacesSyncScheduleReqDto.getSyncInterval() == null ||
                spacesSyncScheduleReqDto.getSyncInterval().trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory sync_interval");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000064, "Request should have mandatory sync_interval");
        }
        if (spacesSyncScheduleReqDto.getSyncUnit() == null ||
                spacesSyncScheduleReqDto.getSyncUnit().trim().isEmpty()) {
            LOGGER.logBuilderError("Request should have mandatory sync_unit");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000065, "Request should have mandatory sync_unit");
        }
        // The comparison is exact and case-sensitive, and the unit is not trimmed, so "hours" or "
        // DAYS" passes the blank check but is rejected here.
        if (!"HOURS".equals(spacesSyncScheduleReqDto.getSyncUnit()) &&
                !"DAYS".equals(spacesSyncScheduleReqDto.getSyncUnit()) &&
                !"WEEKS".equals(spacesSyncScheduleReqDto.getSyncUnit())) {
            LOGGER.logBuilderError("Request parameter sync_unit should have value HOURS, DAYS or WEEKS");
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000066, "Request parameter sync_unit should have value HOURS, DAYS or WEEKS");
        }
    }

    private long getLongSyncDate(String dateString) throws WSException {
        try {
            // The whole string must match the pattern, with a two-digit hour and no minutes; any
            // extra text fails parsing.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
            LocalDateTime parsedDateTime = LocalDateTime.parse(dateString, formatter);
            // The local time is interpreted in the JVM's default zone, so the same input gives
            // different epoch values on servers in different zones.
            long dateTimeMillis = parsedDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            LOGGER.logBuilderFine("dateString converted to long: ", dateTimeMillis);
            return dateTimeMillis;
        } catch (DateTimeParseException e) {
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_3000008, "Invalid input. Input should be date in format yyyy-MM-dd HH");
        }
    }

    // HOURS, like any other unit, returns the value unchanged. Examples: 3 DAYS gives 3*24 = 72, 2
    // WEEKS gives 2*24*7 = 336, and the maximum 52 WEEKS gives 8736, well within int range.
    private int getSyncIntervalHours(int syncValue, String syncUnit) {
        if ("DAYS".equals(syncUnit)) {
            syncValue = syncValue * 24;
        } else if ("WEEKS".equals(syncUnit)) {
            syncValue = syncValue * 24 * 7;
        }
        return syncValue;
    }

    private int getSyncIntervalHours(SpacesSyncScheduleReqDto spacesSyncScheduleReqDto) throws WSException {
        try {
            int syncInterval = Integer.parseInt(spacesSyncScheduleReqDto.getSyncInterval());
            // The 0 to 52 bound applies to the raw number whatever the unit, so HOURS allows at
            // most 52 hours and 0 is accepted for every unit.
            if (syncInterval >= 0 && syncInterval <= 52) {
                return getSyncIntervalHours(syncInterval, spacesSyncScheduleReqDto.getSyncUnit());
            }
            // Thrown inside the try but not caught there, because it is not a
            // NumberFormatException.
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_6000067, "Request parameter sync_interval should have value between 0 to 52");

        } catch (NumberFormatException e) {
            // Reached for non-integer text such as "1.5" or "abc" and for values outside int
            // range; surrounding spaces also fail here because the value is not trimmed.
            throw new WSException(Response.Status.BAD_REQUEST, Error_CE.ERROR_CE_3000001, "Invalid input. Input should be number");
        }
    }
}
