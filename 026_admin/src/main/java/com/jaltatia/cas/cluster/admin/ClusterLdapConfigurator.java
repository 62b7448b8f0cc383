package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This class is used to apply the LDAP configuration on remote nodes using a shell script.
 * 
 */
public class ClusterLdapConfigurator {
    
    /** Class logger. */
    private static final Logger LOGGER 
        = LoggerManager.getLogger(ClusterLdapConfigurator.class.getName());

    /** Timeout in milliseconds for the execution of commands. */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 120000L);

    /** Install directory (i.e. where the application resides). */
    private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir");

    /** Script to invoke to run remote invocation of shell script.*/
    private static final String INVOKE_REMOTE_SCRIPT = INSTALL_DIR + File.separator 
        + "misc" + File.separator + "invokeRemote.sh";

    /** Command argument telling the invokeRemote script to run a script.*/ 
    private static final String SCRIPT_CMD = "script";

    /** Message with place holder for number of nodes failed to update. */
    private static final String FAILED_MSG_FORMAT = "Failed to apply LDAP configuration on %d nodes." +
        "%n" + "Please make sure the nodes are live and manually apply the LDAP configuration" +
        " using the \"syncLDAPConfig.sh\" script.";

    /** The script name and relative path from $CAS-SERVER-HOME directory: misc/syncLDAPConfig.sh .*/
    private static final String SYNC_LDAP_CONFIG_SCRIPT = "misc/syncLDAPConfig.sh";
    
    /**
     * Invoke the syncLdapConfig.sh script on given node.
     *
     * @param nodeIp the node IP address on which to invoke the script
     * @param stdOut the command out output
     * @param errOut command error output
     * @param restart whether to restart the server 
     * @return true is the updates succeed, otherwise false
     */
    public boolean syncLdapConfigOnNode(String nodeIp, List<String> stdOut, List<String> errOut, boolean restart) {
        boolean cmdSuccess = false;
        // Arguments are the target node, the "script" command, the script path, this node's
        // address, and "-r" to restart or an empty string otherwise.
        ShellCommandExecutor cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT, 
                nodeIp, SCRIPT_CMD, SYNC_LDAP_CONFIG_SCRIPT, ClusterConstants.LOCAL_IP_ADDRESS, restart?"-r":"");

        // Success only on exit code 0. An IOException leaves the result false and adds a line to
        // errOut.
        try {
            int returnCode = cmd.execute(CMD_TIME_OUT);
            cmdSuccess = returnCode == 0; 
        } catch (IOException e) {
            LOGGER.logException(e, "Error applying LDAP configuration on node: ", nodeIp);
            errOut.add("Failed to apply LDAP configuration on node " + nodeIp + ": " + e.getMessage());
        }

        // Output is gathered even after a failure. Standard output is always appended, error
        // output only when the command failed. Both lists belong to the caller and are only
        // appended to, never cleared.
        try {
            stdOut.addAll(cmd.getCommandOutput());
            if (!cmdSuccess) {
                errOut.addAll(cmd.getErrorOutput());
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Error getting command output");
            errOut.add("IOException getting command output: " + e.getMessage());
        }
        return cmdSuccess;
    }

    /**
     * Gets the message indicating number of nodes on which the failure occurred.
     *
     * @param failedNodeCount the failed node count
     * @return the message
     */
    public String getFailedReconfigMessage(int failedNodeCount) {
        // Example: 3 gives "Failed to apply LDAP configuration on 3 nodes.", then the platform
        // line separator, then the manual instruction.
        return String.format(FAILED_MSG_FORMAT, failedNodeCount);
    }
}
