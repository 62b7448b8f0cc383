/*
 * Exposes one management operation that sends the Kerberos keytab file to every cluster node
 * through FileTransferClusterClient. It then reports the outcome of each node as a number: zero
 * for success, otherwise the error's numeric code. A transfer exception is logged, and the caller
 * gets null instead of a map.
 */
package com.jaltatia.acs.mbean;

import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.filetransfer.client.FileTransferClusterClient;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.server.mbean.FileTransferControllerMBean;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class FileTransferController.
 */
public class FileTransferController implements FileTransferControllerMBean {

    /** The Constant LOGGER. */
    private static final Logger LOGGER = LoggerManager.getLogger(FileTransferControllerMBean.class.getName());

    /** The client. */
    private final FileTransferClusterClient client;

    /**
     * Instantiates a new file transfer controller.
     *
     * @param client the client
     */
    public FileTransferController(final FileTransferClusterClient client) {
        // The client is supplied by the caller and reused for every push.
        this.client = client;
    }

    /**
     * Pushes the Kerberos keytab file to the cluster.
     *
     * @return error code per node address (0 on success), or null if the transfer failed
     */
    public Map<String, Integer> pushKeytabFile() {
        LOGGER.logBuilderInfo("Copying Kerberos Keytab file to cluster.");
        try {
            LOGGER.logBuilderFine("Server UUID: ", ACSConstants.SERVER_UUID);
            // Sends the file at Constants.KEYTAB_FILE, tagged with keytab metadata and this
            // server's UUID. The call returns one result per node reached.
            List<FileTransferClusterClient.FileTransferResult> results
                    = client.pushFilesToCluster("ACS", new FileTransferMetadata("keytab"),
                                                new File(Constants.KEYTAB_FILE), "acs",
                                                ACSConstants.SERVER_UUID);
            LOGGER.logBuilderFine("Transfer call successful, results per node: ", results);

            // Keys are node IP addresses. If two results share an address, the later one
            // overwrites the earlier. An empty result list gives an empty map, which is different
            // from the null returned on failure.
            Map<String, Integer> resultMap = new HashMap<>();
            for (FileTransferClusterClient.FileTransferResult result : results) {
                // For example, if node A succeeds and node B fails, A maps to 0 and B maps to its
                // error's numeric code.
                resultMap.put(result.getServer().getServerIpAddress(),
                              result.isSuccessful() ? 0 : result.getError().getNumericCode());
            }
            return resultMap;
        } catch (FileTransferException e) {
            LOGGER.logException(e, "Failed to transfer Kerberos Keytab file:", e);
            // Null tells the caller that the transfer as a whole failed, not just some of the
            // nodes.
            return null;
        }
    }
}
