package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * Cluster Virtual Master/Bakup server interface:<br>
 * - Sets current Cluster node as a Master<br>
 * - Sets backup node server IP to be Backup<br>
 * - Finds if the system does contain a server with exact IP as passed<br>
 */
public class ClusterVirtualIPConfig {

    private final static String SUDO = "sudo";
    private final static String MASTER = "master";
    private final static String BACKUP = "backup";
    /**
     * Possible statuses
     */
    public static final int SUCCESS = 0;
    /**
     * Returned both for a non-zero script exit and for a script that could not be launched.
     */
    public static final int FAIL = 1;
    /**
     * Current Configuration Store
     */
    private final ConfigurationStore configStore;
    /**
     * Current Cluster Store
     */
    private final ClusterStore clusterStore;
    /**
     * Server type filter
     */
    private String serverType;
    /**
     * Default Logger
     */
    private static final Logger LOGGER = LoggerManager.getLogger(ClusterVirtualIPConfig.class.getName());
    /**
     * Shell Command Time Out
     */
    private static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.timeout", 600000);
    /**
     * Cluster virtual IP config script abs path
     */
    private final static String INVOKE_CLUSTER_SCRIPT = CommonUtils.INSTALL_DIR + File.separator + "misc"
            + File.separator + "configClusterVirtualIP.sh";

    /**
     *
     * @param configStore - Configuration Store
     * @param clusterStore - Current Cluster store (filtered)
     * @param serverType - Server Type to filter by
     */
    public ClusterVirtualIPConfig(ConfigurationStore configStore, ClusterStore clusterStore, String serverType) {
        this.configStore = configStore;
        this.clusterStore = clusterStore;
        this.serverType = serverType;
        LOGGER.logBuilderFine("ClusterVirtualIPConfig created..");
    }

    /**
     * Sets the local node as the Master Cluster Server IP
     *
     * @return 0 in case of success, 1 in case of failure
     * @throws CommonDataStoreException
     */
    public int setLocalAsVirtualMaster(String currentClusterVirtualIP, String clusterVirtualIPBackup) throws CommonDataStoreException {
        // The script takes its arguments in this order: role, node IP, cluster IP password,
        // virtual IP.
        ShellCommandExecutor cmd = new ShellCommandExecutor(SUDO, new String[] {INVOKE_CLUSTER_SCRIPT,
                        MASTER, ClusterConstants.LOCAL_IP_ADDRESS, configStore.getClusterIPPassword(), currentClusterVirtualIP });
        try {
            int exitStatus = cmd.execute(CMD_TIME_OUT);
            // The store is not touched on failure, so the recorded master stays as it was.
            if (exitStatus != 0) {
                LOGGER.logBuilderError("Execution of configClusterVirtualIP.sh script ended with failure: ");
                return FAIL;
            } else {
                /*
                 * now we need to persist this as a Master IP address
                 */
                configStore.setClusterVirtualIpMaster(ClusterConstants.LOCAL_IP_ADDRESS);
                LOGGER.logBuilderFine("ClusterVirtualIPConfig set Master to ", ClusterConstants.LOCAL_IP_ADDRESS);

                /*
                 * check if this node is currently a backup node, and clear the back up cluster virtual ip
                 */
                if (ClusterConstants.LOCAL_IP_ADDRESS.equals(clusterVirtualIPBackup)) {
                	configStore.setClusterVirtualIpBackup(null);
                	LOGGER.logBuilderFine("Cleared this node IP from backup and moved to master", ClusterConstants.LOCAL_IP_ADDRESS);
                }

                return SUCCESS;
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Unable to run command", INVOKE_CLUSTER_SCRIPT);
            return FAIL;
        }
    }

    /**
     * Sets the Backup Server IP
     *
     * @return 0 in case of success, 1 in case of failure
     * @throws CommonDataStoreException
     */
    public int setVirtualBackup(String backupServerIP, String currentClusterVirtualIP) throws CommonDataStoreException {
        // Unlike the master case, the node IP is the caller's backupServerIP, not the local
        // address.
        ShellCommandExecutor cmd = new ShellCommandExecutor(SUDO, new String[] { INVOKE_CLUSTER_SCRIPT,
                    BACKUP, backupServerIP, configStore.getClusterIPPassword(), currentClusterVirtualIP });
        try {
            int exitStatus = cmd.execute(CMD_TIME_OUT);
            if (exitStatus != 0) {
                LOGGER.logBuilderError("Execution of configClusterVirtualIP.sh script ended with failure: ");
                return FAIL;
            } else {
                // Recorded only after the script exits 0. A store failure here propagates as
                // CommonDataStoreException.
                configStore.setClusterVirtualIpBackup(backupServerIP);
                LOGGER.logBuilderFine("ClusterVirtualIPConfig set Backup to ", backupServerIP);
                return SUCCESS;
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Unable to run command", INVOKE_CLUSTER_SCRIPT);
            return FAIL;
        }
    }

    /**
     * Check if the server IP address is present in the Cluster Node Store
     * @param serverIP - Server IP address to look for
     * @return true if such server IP Address is present
     */
    public boolean isServerRegistered(String serverIP) {
        try {
        	/*
        	 * serverIP may not be in the cluster table (used) if it's being set to master for the very first time.
        	 * hence we check if the IP is local IP. If so, then return true
        	 */
        	if (ClusterConstants.LOCAL_IP_ADDRESS.equals(serverIP)) {
        		return true; 
        	}

            final Set<ClusterServer> listServers = clusterStore.getClusterServers(serverType);
            for (ClusterServer server : listServers) {
                // Exact string match: the address must be written the same way as in the store.
                if (server.getServerIpAddress().equals(serverIP)) {
                    LOGGER.logBuilderFine("Server IP is registered ", server.getServerIpAddress());
                    return true;
                }
            }
            return false;
        } catch (CommonDataStoreException e) {
            // A store error yields true, so a transient read failure does not make a
            // registered IP look unregistered.
            LOGGER.logException(e, "Error encountered while running ClusterVirtualIPConfig : ", e);
            return true;
        }
    }
}
