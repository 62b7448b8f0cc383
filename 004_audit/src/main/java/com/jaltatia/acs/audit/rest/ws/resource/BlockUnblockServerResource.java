/*
 * Runs a shell script that blocks or unblocks the SMGR component on a server-to-server POST,
 * passing "block" or "unblock" according to the request. The script runs through an admin wrapper
 * script, both found from system properties, and has a time limit. A thrown exception yields a
 * server error response; otherwise the response is OK.
 */
package com.jaltatia.acs.audit.rest.ws.resource;

import com.jaltatia.acs.audit.common.BlockUnblockServerRequest;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

@RolesAllowed("SERVERTOSERVER")
@Path("/certificaterevocation/blockserver")
@Produces(MediaType.APPLICATION_JSON)
public class BlockUnblockServerResource {

    private static final Logger LOGGER = LoggerManager.getLogger(BlockUnblockServerResource.class.getName());

    /**
     * Both directories are read once at class load; if a property is unset, Java string
     * concatenation turns the null into the text "null", so the path starts with "null".
     */
    private static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
    private static final String EXECUTABLES_DIR = System.getProperty("executables.dir");
    private static final String INVOKE_SUDO_SCRIPT = EXECUTABLES_DIR + File.separator + "invokeAsAdmin.sh";
    private static final String BLOCK_SMGR_SCRIPT = SCRIPTS_DIR + "/blockunblocksmgr.sh";
    /**
     * Time limit passed to each script run; it can be overridden through the named system property
     * and defaults to 600000.
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000);
    /**
     * Blocks or unblocks the SMGR component by running the block/unblock script as admin
     *
     */
    @POST
    public Response blockunblockServer(BlockUnblockServerRequest blockunblockServerRequest) {
        ShellCommandExecutor cmd;
        try {
            if (blockunblockServerRequest.isBlockSmgr()) {
                LOGGER.logBuilderFine("RUN blocking SMGR script ");
                // The wrapper comes first and receives the script and its argument, e.g.
                // invokeAsAdmin.sh blockunblocksmgr.sh block.
                cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT, BLOCK_SMGR_SCRIPT, "block");
            } else {
                LOGGER.logBuilderFine("RUN unblocking SMGR script ");
                cmd = new ShellCommandExecutor(INVOKE_SUDO_SCRIPT, BLOCK_SMGR_SCRIPT, "unblock");
            }

            // Exit code 0 counts as success; any other code only logs the script's error output
            // and standard output.
            if (cmd.execute(CMD_TIME_OUT) == 0) {
                LOGGER.logBuilderFine("SMGR Component blocked/unblocked successfully. ");
            } else {
                LOGGER.logBuilderError("The block/unblock smgr script  ended with failure: ", CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput()), "\n", CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
            }
        } catch (Exception e) {
            // This also covers a null request body, because isBlockSmgr is then called on null.
            LOGGER.logException(e, "Exception while trying to block SMGR component", e);
            return Response.serverError().build();
        }
        LOGGER.finest("SMGR Component block process completed");
        // Returns 200 whenever the script runs to completion, whatever its exit code, so callers
        // cannot detect a non-zero exit from the response.
        return Response.ok().build();
    }

    /**
     * Register this resource with a REST application
     *
     * @param rc the application config to register this resource with
     */
    public static void registerWithApplication(ResourceConfig rc) {
        // Registers every resource in this package with the application, not just this class.
        rc.packages(BlockUnblockServerResource.class.getPackage().getName());
    }

}
