package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.ac.common.Applications;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ClusterServicesMgmt {

    private static final Logger LOGGER = LoggerManager.getLogger(ClusterServicesMgmt.class.getName());

    /**
     * There is no default here. If the property is unset, the paths below begin with the text
     * "null".
     */
    private static final String  INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir");

    private static final String INVOKE_REMOTE_SCRIPT = INSTALL_DIR + File.separator + "misc" + File.separator + "invokeRemote.sh";
    private static final String SCRIPT_CMD = "script";
    private static final String APP_CONTROL_CMD_STRING = "applicationInterface";
    private static final String APP_CONTROL_CMD_START = "start";
    private static final String APP_CONTROL_CMD_STOP = "stop";
    private static final String APP_STOPPED_CAUSE = "stoppedBy=";

    /**
     * The absolute path is used for the local run. clitoolPath is the same script relative to the
     * install directory, which is what invokeRemote.sh expects for remote nodes. Change the two
     * together.
     */
    private String clitoolScript = INSTALL_DIR + File.separator + "misc" + File.separator + "clitool.sh";
    private String clitoolPath = "misc/clitool.sh";
    private final String serverType;

    /**
     * Constructor for ClusterServicesMgmt, requires the server type.
     * It is used to get the servers and initiate the services.
     * @param serverType
     */
    public ClusterServicesMgmt(String serverType) {
        this.serverType = serverType;

        /**
         * Determine application name in order to determine clitool.sh script name
         */
        if ("yes".equalsIgnoreCase(System.getProperty("com.jaltatia.aads.install"))) {
            LOGGER.logBuilderFinest("AADS Installation");
            clitoolScript = INSTALL_DIR + File.separator + "misc" + File.separator + "clitool-acs.sh";
            clitoolPath = "misc/clitool-acs.sh";
        }
        else if (Applications.getApplicationName(System.getProperty("application.name")) == Applications.CSA) {
            LOGGER.logBuilderFinest("CSA Application");
            clitoolScript = INSTALL_DIR + File.separator + "misc" + File.separator + "clitool-csa.sh";
            clitoolPath = "misc/clitool-csa.sh";
        }
    }

    /**
     * Disables all application interface on current server type in cluster.
     * It does not provide any details about what occurred on which server.
     * To get that information see {@link #disableInterface(List, List, String) disableInterface(List, List, String)}
     * @return true if disable was successful on all server(s), false otherwise.
     * @throws IOException
     * @throws CommonDataStoreException
     */
    public boolean disableInterface(String cause) throws IOException, CommonDataStoreException {
        // The output lists are created here and discarded, so only the overall result reaches the
        // caller.
        return disableInterface(new LinkedList<String>(), new LinkedList<String>(), cause);
    }

    /**
     * Disables all application interface on current server type in cluster.
     * It provides detailed report on which server(s) had problems in disabling.
     * @param stdOut list of strings containing the standard results from stopping
     * the application.
     * @param errOut list of strings containing the error results that occured while stopping
     * the application.
     * @return true if disable was successful on all server(s), false otherwise.
     * @throws IOException
     * @throws CommonDataStoreException
     */
    public boolean disableInterface(List<String> stdOut, List<String> errOut, String cause) throws IOException, CommonDataStoreException {
        LOGGER.info("Disabling application interface");

        return stopServiceInterface(stdOut, errOut, cause);
    }

    /**
     * Disables all application interface on current server type in cluster, with an empty stop cause.
     * It provides detailed report on which server(s) had problems in disabling.
     * @return true if disable was successful on all server(s), false otherwise.
     * @throws IOException
     * @throws CommonDataStoreException
     */
    public boolean disableInterface(List<String> stdOut, List<String> errOut) throws IOException, CommonDataStoreException {
        LOGGER.info("Disabling application interface");

        // An empty cause still records a description of just "stoppedBy=" on the local node.
        return stopServiceInterface(stdOut, errOut, "");
    }

    /**
     * Enables all application interface on current server type in cluster.
     * It does not provide any details about what occurred on which server.
     * To get that information see {@link #enableInterface(List, List, boolean) enableInterface(List, List, boolean)}
     * @return true if enable was successful on all server(s), false otherwise.
     * @throws CommonDataStoreException
     * @throws IOException
     */
    public boolean enableInterface(boolean updateAppInterfaceDescription) throws CommonDataStoreException, IOException {
        return enableInterface(new LinkedList<String>(), new LinkedList<String>(), updateAppInterfaceDescription);
    }

    /**
     * Enables all application interface on current server type in cluster.
     * It provides detailed report on which server(s) had problems in enabling.
     * @param stdOut list of strings containing the standard results from starting
     * the application.
     * @param errOut list of strings containing the error results that occured while starting
     * the application.
     * @return true if enable was successful on all server(s), false otherwise.
     * @throws CommonDataStoreException
     * @throws IOException
     */
    public boolean enableInterface(List<String> stdOut, List<String> errOut, boolean updateAppInterfaceDescription) throws CommonDataStoreException, IOException {
        LOGGER.info("Enabling application interface");

        return startServiceInterface(stdOut, errOut, updateAppInterfaceDescription);
    }

    /**
     * Starts the application interface on every live server in the cluster.
     * @param stdOut list of strings containing the standard results from starting
     * the application.
     * @param errOut list of strings containing the error results that occured while starting
     * the application.
     * @return true if all server are started successfully, false otherwise.
     * @throws IOException
     * @throws CommonDataStoreException
     */
    private boolean startServiceInterface(List<String> stdOut, List<String> errOut,
            boolean updateAppInterfaceDescription) throws IOException, CommonDataStoreException {
        // This stays true unless a command actually ran and exited non-zero. Nodes skipped as down
        // or already started do not make the result false.
        boolean interfacesEnabled = true;
        ShellCommandExecutor cmd;
        int result;
        // An IOException from any execute() leaves this loop. Nodes after it are not processed,
        // and nodes already handled keep their new state.
        ClusterStore store = new ClusterStore();
        /** Get server ip and command to start the local server */
        for (ClusterServer server : store.getClusterServers(serverType)) {
            String nodeIp = server.getServerIpAddress();
            stdOut.add("Starting " + nodeIp);
            if (!nodeIp.equalsIgnoreCase(ClusterConstants.LOCAL_IP_ADDRESS)) {
                if (!store.isServerLive(server.getServerId())) {
                    stdOut.add(nodeIp + " is down. Cannot be started at the moment.");
                    continue;
                }
                /** Verify that the remote server is not already up */
                if (store.getApplicationInterfaceById(nodeIp)) {
                    stdOut.add(nodeIp + " already started");
                    continue;
                }
                cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT,
                        new String[] { nodeIp, SCRIPT_CMD, clitoolPath, APP_CONTROL_CMD_STRING, APP_CONTROL_CMD_START });
            } else {
                // The local node is always started, with no liveness or already-started check.
                cmd = new ShellCommandExecutor(clitoolScript,
                        new String[] { APP_CONTROL_CMD_STRING, APP_CONTROL_CMD_START });
                if (updateAppInterfaceDescription) {
                    // The description is cleared before the start runs, so it stays cleared even
                    // if the start fails.
                    store.setAppInterfaceDescriptionForNode(ClusterConstants.LOCAL_IP_ADDRESS, "");
                }
            }
            // No timeout is passed, unlike the calls in ClusterScriptExecutor.
            result = cmd.execute();
            if (result == 0) {
                if (LOGGER.isFinestEnabled()) {
                    // Successful output is kept only when finest logging is on. Failures always
                    // report stderr.
                    stdOut.addAll(cmd.getCommandOutput());
                }
            } else {
                interfacesEnabled = false;
                errOut.add("Starting " + nodeIp + " failed.");
                errOut.addAll(cmd.getErrorOutput());
            }
        }

        return interfacesEnabled;
    }

    /**
     * Stops the application interface on every live server in the cluster.
     * @param stdOut list of strings containing the standard results from stopping
     * the application.
     * @param errOut list of strings containing the error results that occurred while stopping
     * the application.
     * @return true if all server are stopped successfully, false otherwise.
     * @throws IOException
     * @throws CommonDataStoreException
     */
    private boolean stopServiceInterface(List<String> stdOut, List<String> errOut, String cause)
            throws IOException, CommonDataStoreException {
        boolean interfacesDisabled = true;
        ShellCommandExecutor cmd;
        int result;
        ClusterStore store = new ClusterStore();

        /** Get server ip and command to stop the local server */
        for (ClusterServer server : store.getClusterServers(serverType)) {
            String nodeIp = server.getServerIpAddress();
            stdOut.add("Stopping " + nodeIp);
            if (!nodeIp.equalsIgnoreCase(ClusterConstants.LOCAL_IP_ADDRESS)) {
                if (!store.isServerLive(server.getServerId())) {
                    stdOut.add(nodeIp + " is down. Cannot be stopped at the moment.");
                    continue;
                }
                /** Verify that the remote server is not already down */
                if (!store.getApplicationInterfaceById(nodeIp)) {
                    stdOut.add(nodeIp + " already stopped");
                    continue;
                }
                cmd = new ShellCommandExecutor(INVOKE_REMOTE_SCRIPT, new String[] { nodeIp, SCRIPT_CMD, clitoolPath,
                        APP_CONTROL_CMD_STRING, APP_CONTROL_CMD_STOP });
            } else {
                cmd = new ShellCommandExecutor(clitoolScript,
                        new String[] { APP_CONTROL_CMD_STRING, APP_CONTROL_CMD_STOP });
                // Written before the stop runs, and kept even if the stop fails. For example, a
                // cause of "upgrade" is stored as "stoppedBy=upgrade". Only the local node's
                // description is set.
                store.setAppInterfaceDescriptionForNode(ClusterConstants.LOCAL_IP_ADDRESS, APP_STOPPED_CAUSE + cause);
            }
            result = cmd.execute();
            if (result == 0) {
                if (LOGGER.isFinestEnabled()) {
                    stdOut.addAll(cmd.getCommandOutput());
                }
            } else {
                interfacesDisabled = false;
                // Unlike a failed start, a failed stop also passes the command's stdout to the
                // caller.
                stdOut.addAll(cmd.getCommandOutput());
                errOut.add("Stopping " + nodeIp + " failed.");
                errOut.addAll(cmd.getErrorOutput());
            }
        }

        return interfacesDisabled;
    }

}
