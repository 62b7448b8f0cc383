package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class ClusterScriptExecutor {
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterScriptExecutor.class.getName());

    private final static String EXECUTING_SCRIPT_ERROR = "Error occurred while executing script ";

    private final static String SUDO = "sudo";
    private final static String SCRIPT = "script";

    /**
     * The value always ends with a separator, so stripping it from a script path leaves a relative
     * path. For example, /opt/Jaltatia/misc/x.sh becomes misc/x.sh.
     */
    private final static String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia") + File.separator;
    private final static String SCRIPTS_DIR = System.getProperty("scripts.dir", INSTALL_DIR + File.separator + "misc");
    private final static String INVOKE_REMOTE_SCRIPT = SCRIPTS_DIR + File.separator + "invokeRemote.sh";
    /**
     * Upper-cased so the store lookups get one spelling whatever the property's case. The default
     * becomes CSA.
     */
    private final static String CLUSTER_SERVER_TYPE = System.getProperty("com.jaltatia.cas.application.type", "csa").toUpperCase();

    /**
     * Milliseconds. The default of 600000 is ten minutes per command.
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600_000);

    private final ClusterStore clusterStore = new ClusterStore();

    /**
     * Collects per-node failures keyed by node IP, or by "All nodes" when the node list could not
     * be read. A second failure for the same key replaces the first.
     */
    public class Errors {
        private final Map<String, String> errors = new HashMap<>();

        private void add(String ip, String error) {
            errors.put(ip, error);
        }

        public boolean arePresent() {
            return ! errors.isEmpty();
        }

        @Override
        public String toString() {
            // Each entry renders as "ip:" followed by a newline and the message. Entry order
            // follows the HashMap and is not fixed.
            return errors.entrySet().stream().map(e -> e.getKey() + ":" + Constants.NEWLINE + e.getValue())
                    .collect(Collectors.joining(Constants.NEWLINE));
        }
    }

    /**
     * Executes a script with provided parameters on all nodes in the cluster. The operation will continue even if one
     * execution fails and all failures will be returned in Errors class object.
     *
     * The execution on local node will be done last providing a window
     * to complete provisioning operations on other nodes
     *
     * @param script command or script to be executed
     * @param args parameters to be provided to the script
     * @param descr description of the command or script
     * @return Errors object containing any errors that might have
     *         happened during execution on individual nodes
     */
    public Errors executeOnAllNodesLocallyLast(String script, String[] args, String descr) {
        Errors errors = new Errors();

        try {
            // Collected into a Set, so an IP listed by several server rows runs the script only
            // once.
            Set<String> allNodeIps = clusterStore.getClusterServers(CLUSTER_SERVER_TYPE).stream()
                 .map(ClusterServer::getServerIpAddress)
                 .collect(Collectors.toSet());

            // Unlike executeOnAllNodes, there is no liveness check here. A down remote node is
            // attempted and its failure is recorded.
            allNodeIps.forEach(ip -> {
                try {
                    if (! ip.equals(ClusterConstants.LOCAL_IP_ADDRESS)) {
                        executeOnRemoteNode(ip, script, args, descr);
                    }
                } catch (CommonServerException e) {
                    errors.add(ip, e.getMessage());
                }
            });

            // The local run happens after every remote attempt, whether or not they failed. It
            // also happens when the local IP is not in the store's list.
            try {
                executeOnLocalNode(script, args, descr);
            } catch (CommonServerException e) {
                errors.add(ClusterConstants.LOCAL_IP_ADDRESS, e.getMessage());
            }

        } catch (CommonDataStoreException e) {
            // Only the store read throws this, so when it fails no node runs the script, not even
            // the local one.
            LOGGER.logException(e, "Exception when executing script on remote nodes; ", e);
            errors.add("All nodes", e.getMessage());
        }

        return errors;
    }

    /**
     * Executes a script with provided parameters on all nodes in the cluster. The operation will continue even if one
     * execution fails and all failures will be returned in Errors class object.
     *
     *
     * @param script command or script to be executed
     * @param args parameters to be provided to the script
     * @param descr description of the command or script
     * @return Errors object containing any errors that might have
     *         happened during execution on individual nodes
     */
    public Errors executeOnAllNodes(String script, String[] args, String descr) {
        Errors errors = new Errors();

        try {
            Set<String> allNodeIps = clusterStore.getClusterServers(CLUSTER_SERVER_TYPE).stream()
                 .map(ClusterServer::getServerIpAddress)
                 .collect(Collectors.toSet());
            // Nodes listed but not live are reported as "Node is down" and never attempted. This
            // check covers the local node too.
            Set<String> aliveNodeIps = clusterStore.getLiveServers(CLUSTER_SERVER_TYPE).stream()
                 .map(ClusterServer::getServerIpAddress)
                 .collect(Collectors.toSet());

            allNodeIps.forEach(ip -> {
                    if (! aliveNodeIps.contains(ip)) {
                        errors.add(ip, "Node is down");
                    } else {
                        try {
                            if (ip.equals(ClusterConstants.LOCAL_IP_ADDRESS)) {
                                executeOnLocalNode(script, args, descr);
                            } else {
                                executeOnRemoteNode(ip, script, args, descr);
                            }
                        } catch (CommonServerException e) {
                            errors.add(ip, e.getMessage());
                        }
                    }
                });

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Exception when executing script on remote nodes; ", e);
            errors.add("All nodes", e.getMessage());
        }

        return errors;
    }

    /**
     * Executes a script with provided parameters on local node.
     *
     * @param script command or script to be executed
     * @param args parameters to be provided to the script
     * @param descr description of the command or script
     * @throws CommonServerException in case there was an exception during execution
     */
    public void executeOnLocalNode(String script, String[] args, String descr)
            throws CommonServerException {
        ShellCommandExecutor cmd = new ShellCommandExecutor(script, args);
        executeShellCommand(cmd, CMD_TIME_OUT, false, descr);
    }

    /**
     * Executes a script with provided parameters on local node.
     *
     * @param script command or script to be executed
     * @param args parameters to be provided to the script
     * @param descr description of the command or script
     * @param timeout execution timeout in milliseconds
     * @throws CommonServerException in case there was an exception during execution
     */
    public void executeOnLocalNode(String script, String[] args, String descr, long timeout)
            throws CommonServerException {
        ShellCommandExecutor cmd = new ShellCommandExecutor(script, args);
        executeShellCommand(cmd, timeout, false, descr);
    }

    /**
     * Executes a script with provided parameters on remote node.
     *
     * @param ip address of the remote node
     * @param script command or script to be executed
     * @param args parameters to be provided to the script
     * @param descr description of the command or script
     * @throws CommonServerException in case there was an exception during execution
     */
    public void executeOnRemoteNode(String ip, String script, String[] args, String descr)
            throws CommonServerException {
        // The remote call is already wrapped in sudo below, so a leading sudo is dropped and its
        // first argument becomes the script. This needs at least one argument.
        if (script.equals(SUDO)) {
            script = args[0];
            args = ArrayUtils.remove(args, 0);
        }

        if (script.startsWith(INSTALL_DIR)) {
            script = script.replace(INSTALL_DIR, "");
        }

        // The resulting command is: sudo invokeRemote.sh <ip> script <relative script> <args...>.
        ShellCommandExecutor cmd = new ShellCommandExecutor(SUDO, ArrayUtils.addAll(
                new String[] {INVOKE_REMOTE_SCRIPT, ip, SCRIPT, script }, args));
        executeShellCommand(cmd, CMD_TIME_OUT, true, descr);
    }

    /**
     * Any non-zero exit, or an IOException from running the command, becomes a
     * CommonServerException carrying descr. On exit 0 nothing is thrown.
     */
    private static void executeShellCommand(ShellCommandExecutor cmd, long timeout, boolean isRemote, String descr)
            throws CommonServerException {
        try {
            int exitVal = cmd.execute(timeout);

            if (exitVal != 0) {
                String cmdOutput = CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput(), Constants.NEWLINE);
                String errorOutput = CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput(), Constants.NEWLINE);
                // When there is no stdout or stderr, the message depends on where the command ran.
                // Remote runs point at node status and local runs point at the timeout.
                if(CommonUtils.isStringNullOrEmpty(cmdOutput) && CommonUtils.isStringNullOrEmpty(errorOutput)) {
                    LOGGER.logBuilderError(descr, " ended with failure. No response received.");
                    if (isRemote) {
                        throw new CommonServerException(EXECUTING_SCRIPT_ERROR
                                + descr + Constants.NEWLINE + "No respose received. Check node status.");
                    } else {
                        throw new CommonServerException(EXECUTING_SCRIPT_ERROR
                            + descr + Constants.NEWLINE
                            + "No output received within timeout (ms):" + timeout );
                    }
                } else {
                    LOGGER.logBuilderError(descr, " ended with failure: ", errorOutput, Constants.NEWLINE, cmdOutput);
                    throw new CommonServerException(EXECUTING_SCRIPT_ERROR + descr
                        + Constants.NEWLINE + errorOutput + Constants.NEWLINE + cmdOutput);
                }
            } else {
                LOGGER.logBuilderFine(descr, " completed successfully.");
                // On success stderr is logged as well, because scripts may write progress there.
                LOGGER.logBuilderInfo(descr, " ended SUCCESS: ",
                        CommonUtils.getStringFromListOfStrings(cmd.getErrorOutput(), Constants.NEWLINE),
                        Constants.NEWLINE, CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput()));
            }
        } catch (IOException e) {
            LOGGER.logException(e, EXECUTING_SCRIPT_ERROR, descr, e);
            throw new CommonServerException(EXECUTING_SCRIPT_ERROR +  descr + ": "  + e.getMessage(), e );
        }
    }
}
