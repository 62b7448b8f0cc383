/*
 * Runs a full Cassandra nodetool repair on the local node when another server POSTs to this
 * endpoint, and records the outcome in the repair-management store. The request only schedules
 * runRepairAudit on a ThreadManager thread and answers 200 at once, so the caller never sees the
 * result. runRepairAudit times executeNodeToolRepair, turns the elapsed milliseconds into whole
 * seconds, and passes the status, error text and retry bookkeeping for LOCAL_IP_ADDRESS to
 * updateNodetoolStatus. Script failures arrive as NodetoolRepairException carrying the tail of the
 * script output. Data-store errors while recording are logged and not rethrown.
 */
package com.jaltatia.cas.nodetool.repair.audit;

import static com.jaltatia.cas.cluster.admin.ClusterConstants.LOCAL_IP_ADDRESS;

import com.jaltatia.cas.ac.common.AdminCoreUtils;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtStatus;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

@RolesAllowed("SERVERTOSERVER")
@Path("/nodetoolrepair/audit")
public class NodetoolRepairResource {

    private static final Logger LOGGER = LoggerManager.getLogger(NodetoolRepairResource.class.getName());
    static final String SCRIPT = "script";
    static final String SCRIPTS_DIR = System.getProperty("scripts.dir");
    static final String INVOKE_REMOTE_SCRIPT = SCRIPTS_DIR + File.separator + "invokeRemote.sh";
    /**
     * Defaults to 120 * 60 * 1000 = 7,200,000 ms (two hours) unless the system property supplies
     * another value in milliseconds.
     */
    static final long CMD_TIME_OUT = Long.getLong("com.jaltatia.cas.shell.cmd.nodetool.repair.timeout", 120 * 60 * 1000);
    static final String NODETOOL_REPAIR_SCRIPT_FOR_REMOTE = "cassandra" + File.separator + "cas-nodetool.sh";
    static final String OAM_SERVICE = "OAM_SERVICE";
    /**
     * Resolves through the parent of scripts.dir, so scripts.dir "/opt/app/scripts" gives
     * "/opt/app/scripts/../cassandra/cas-nodetool.sh".
     */
    static final String NODETOOL_REPAIR_SCRIPT_FOR_LOCAL = SCRIPTS_DIR + File.separator + ".." + File.separator
            + "cassandra" + File.separator + "cas-nodetool.sh";
    static final String EXECUTABLES_DIR = System.getProperty("executables.dir");
    private static final long MILLISECS = 1000L;

    @POST
    public Response runSync() {

        LOGGER.logBuilderWarn("Running the nodetool repair audit on ", LOCAL_IP_ADDRESS);
        // The repair can run up to CMD_TIME_OUT, so it is handed to a pool thread and the HTTP
        // request returns before it finishes.
        ThreadManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                runRepairAudit();
                LOGGER.warn("Nodetool repair audit completed");
            }
        });

        return Response.ok().build();


    }

    /**
     * Both timestamps are taken around the script run, so the recorded duration excludes the
     * status writes. A CommonDataStoreException from recording a success is only logged, leaving
     * the stored status as it was.
     */
    public void runRepairAudit() {
        long beforeNodeToolRepairExec = System.currentTimeMillis();
        try {
            executeNodeToolRepair(LOCAL_IP_ADDRESS);
            long afterNodeToolRepairExec = System.currentTimeMillis();
            LOGGER.logBuilderWarn("Nodetool repair command execution on node '", LOCAL_IP_ADDRESS, "' took around ", (afterNodeToolRepairExec - beforeNodeToolRepairExec) / MILLISECS, "seconds");
            updateNodetoolStatus(afterNodeToolRepairExec, beforeNodeToolRepairExec, NodetoolRepairMgmtStatus.COMPLETED.name(), false, null);
            LOGGER.logBuilderWarn("Nodetool repair audit run successfull on node: ", LOCAL_IP_ADDRESS);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Failed to execute cassandra query ", e.getMessage());
            return;
        } catch (NodetoolRepairException e) {
            LOGGER.logException(e, "Failed to execute Nodetool repair audit ", e.getMessage());
            try {
                long afterNodeToolRepairExec = System.currentTimeMillis();
                LOGGER.logBuilderWarn("Nodetool repair command execution on node '", LOCAL_IP_ADDRESS, "' took around ", (afterNodeToolRepairExec - beforeNodeToolRepairExec) / MILLISECS, "seconds");
                // A failure with an empty message whose elapsed time reached CMD_TIME_OUT is
                // stored as a timeout; e.g. 7,200,400 ms elapsed with the default gives "Timeout
                // happened", while 600,000 ms keeps the exception text.
                if (e.getMessage().isEmpty() && (afterNodeToolRepairExec - beforeNodeToolRepairExec >= CMD_TIME_OUT)) {
                    String error = "Timeout happened";
                    updateNodetoolStatus(afterNodeToolRepairExec, beforeNodeToolRepairExec, NodetoolRepairMgmtStatus.FAILED.name(), true, error);
                } else {
                    updateNodetoolStatus(afterNodeToolRepairExec, beforeNodeToolRepairExec, NodetoolRepairMgmtStatus.FAILED.name(), true, e.getMessage());
                }
            } catch (CommonDataStoreException e1) {
                LOGGER.logException(e1, "Failed to execute cassandra query ", e1.getMessage());
                return;
            }
        }
    }

    /**
     * Seconds use integer division, so 125,999 ms is stored as 125. Each DAO call is a separate
     * write; if one throws, the earlier ones stay applied. Success clears the error, sets the
     * retry count to zero and stamps the node's timestamp; failure stores the error and updates
     * the retry count instead.
     */
    private void updateNodetoolStatus(Long afterNodeToolRepairExec, Long beforeNodeToolRepairExec, String status, boolean failed, String error) throws CommonDataStoreException {
        getNodetoolRepairMgmtDAOImpl().updateTimeTakenOfNode(LOCAL_IP_ADDRESS, (afterNodeToolRepairExec - beforeNodeToolRepairExec) / MILLISECS);
        getNodetoolRepairMgmtDAOImpl().updateStatusOfNode(LOCAL_IP_ADDRESS, status);
        if (!failed) {
            getNodetoolRepairMgmtDAOImpl().updateErrorOfNodeToNull(LOCAL_IP_ADDRESS);
            getNodetoolRepairMgmtDAOImpl().updateRetryCountOfNodeToZero(LOCAL_IP_ADDRESS);
            getNodetoolRepairMgmtDAOImpl().updateTimestampOfNode(LOCAL_IP_ADDRESS);
        } else {
            getNodetoolRepairMgmtDAOImpl().updateErrorOfNode(LOCAL_IP_ADDRESS, error);
            getNodetoolRepairMgmtDAOImpl().updateRetryCountOfNode(LOCAL_IP_ADDRESS);
        }
    }

    public void executeNodeToolRepair(String nodeIp) throws NodetoolRepairException {
        LOGGER.logBuilderFinest("Nodetool repair Audit: execute script on node ", nodeIp);
        String OOBip;

        try {
            // A lookup failure is not fatal: the service IP is used in its place, and it only
            // appears in the IOException log.
            OOBip = resolveOOBIpByServiceIp(nodeIp);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "CommonDataStoreException Failed to resolve OOB ip (using service ip): ");
            OOBip = nodeIp;
        }

        // The script path is always the local one, whatever nodeIp is passed; nodeIp only feeds
        // the lookup and log messages.
        ShellCommandExecutor cmd = getShellCmdExecutor(NODETOOL_REPAIR_SCRIPT_FOR_LOCAL ,"repair", "--full", "-iuk");

        try {

            int ret = cmd.execute(CMD_TIME_OUT);
            LOGGER.logBuilderFinest("Nodetool repair command output: ", cmd.getCommandOutput());
            String output = CommonUtils.getStringFromListOfStrings(cmd.getCommandOutput());
            // Either a non-zero exit code or the word "failed" in any case anywhere in the joined
            // output counts as failure.
            if (ret != 0 || output.toLowerCase().contains("failed")) {
                List<String> errorMessage = cmd.getCommandOutput();
                LOGGER.logBuilderError("Execution of nodetool repair script ended with failure: ",
                        CommonUtils.getStringFromListOfStrings(errorMessage));
                // Keeps at most the last ten lines: 25 lines give subList(15, 25), 4 lines give
                // subList(0, 4), so the stored error stays short.
                List<String> selectedErrorMessage = errorMessage.subList(Math.max(0, errorMessage.size() - 10),
                        errorMessage.size());
                throw new NodetoolRepairException(CommonUtils.getStringFromListOfStrings(selectedErrorMessage));
            } else {
                LOGGER.logBuilderWarn("Nodetool repair script completed successfully: ", nodeIp);
            }
        } catch (IOException e) {
            LOGGER.logException(e, "Error occurred while running script on the node: ", nodeIp, " OOB ip: ", OOBip);
            // Wrapping the IOException lets runRepairAudit handle execution errors and script
            // failures in the same branch.
            throw new NodetoolRepairException (e.getMessage(), e);
        }
    }

    /**
     * Finds the server of the configured cluster type whose IP equals serviceIp, then the
     * OAM_SERVICE server with the same FQDN, and returns that server's IP. If either match is
     * missing, serviceIp is returned unchanged.
     */
    private String resolveOOBIpByServiceIp(String serviceIp) throws CommonDataStoreException {
        ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
        Set<ClusterServer> clusterServers = clusterStore.getClusterServers(AdminCoreUtils.getClusterServerType());
        for (ClusterServer server : clusterServers) {
            if (server.getServerIpAddress().equals(serviceIp)){
                Set<ClusterServer> OOBclusterServers = clusterStore.getClusterServers(OAM_SERVICE);
                for (ClusterServer OOBServer : OOBclusterServers) {
                    if (OOBServer.getServerFqdn().equals(server.getServerFqdn())) {
                        return OOBServer.getServerIpAddress();
                    }
                }
                // Only the first server matching serviceIp is considered; later ones are not
                // searched.
                break;
            }
        }

        return serviceIp;
    }

    ShellCommandExecutor getShellCmdExecutor(String cmd, String... args) {
        return new ShellCommandExecutor(cmd, args);
    }

    /**
     * Fetched from StoresHolder on every call, so updateNodetoolStatus looks it up once per write.
     */
    NodetoolRepairMgmtDAOImpl getNodetoolRepairMgmtDAOImpl() {
        return StoresHolder.getNodetoolRepairMgmtDAO();
    }

    SystemPropertyDAOImpl getSystemPropertyDAO() {
        return StoresHolder.getSystemPropertyDAO();
    }

    /**
     * Jersey scans this class's whole package, registering every resource in it, not only this
     * class.
     */
    public static void registerWithApplication(ResourceConfig config) {
        config.packages(NodetoolRepairResource.class.getPackage().getName());
    }
}
