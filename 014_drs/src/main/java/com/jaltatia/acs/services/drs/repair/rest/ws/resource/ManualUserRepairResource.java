/*
 * Exposes a GET endpoint, open only to the SERVERTOSERVER role, that calls
 * ManualUserRepairExecutor.execute() and then answers with status 200.
 */
package com.jaltatia.acs.services.drs.repair.rest.ws.resource;

import com.jaltatia.acs.services.drs.core.ManualUserRepairExecutor;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

/**
 * End point trigger manual user repair.
 */
@RolesAllowed("SERVERTOSERVER")
@Path("/repairmanualusers")
public class ManualUserRepairResource {

    @GET
    @Path("/trigger")
    public Response triggerManualUserRepair() {
        ManualUserRepairExecutor.execute();
        // The 200 with an empty string body is built only after execute() returns, so an exception
        // from execute() means no success response is sent.
        return Response.ok().entity("").build();
    }
}
