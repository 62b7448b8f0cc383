package com.jaltatia.cas.filetransfer.client;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.filetransfer.common.ErrorCode;
import com.jaltatia.cas.filetransfer.common.FileTransferMetadata;
import com.jaltatia.cas.filetransfer.service.FileTransferException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.ws.rs.client.Client;

/**
 * Client for file transfer communications on a cluster of servers.
 */
public class FileTransferClusterClient extends FileTransferClient {

    private static final Logger LOGGER = LoggerManager.getLogger(FileTransferClusterClient.class.getName());

	/**
	 * Class providing result information from a single file transfer to a
	 * server in a cluster
	 */
	public static class FileTransferResult {
		private final ClusterServer server;
		private final boolean successful;
		private final ErrorCode error;

		public FileTransferResult(ClusterServer server) {
			this.server = server;
			this.successful = true;
			this.error = null;
		}

		public FileTransferResult(ClusterServer server, ErrorCode error) {
			super();
			this.server = server;
			this.successful = false;
			this.error = error;
		}

		/**
		 * @return the server
		 */
		public ClusterServer getServer() {
			return server;
		}

		/**
		 * @return the successful
		 */
		public boolean isSuccessful() {
			return successful;
		}

		/**
		 * @return the error
		 */
		public ErrorCode getError() {
			return error;
		}

		@Override
		public String toString() {
			// This prints the IP address, while transfers are addressed by FQDN.
			return "FileTransferResult [server=" + server.getServerIpAddress() + ", successful=" + successful + ", error=" + error + "]";
		}
	}
	
	private ClusterStore clusterStore;

	/**
	 * Constructor 
	 * @param clusterStore the data store connection
	 */
	public FileTransferClusterClient(HostnameVerifier hostnameVerifier, ClusterStore clusterStore,
			String localhost, String authenticationToken) {
        super(hostnameVerifier, localhost, authenticationToken);

		this.clusterStore = clusterStore;
	}
	
	/**
	 * Constructor using an existing client.
	 * @param clusterStore the data store connection
	 */
	public FileTransferClusterClient(ClusterStore clusterStore, Client client) {
        super(client);

		this.clusterStore = clusterStore;
	}

	/**
	 * Push the requested file to all server of the expected type in the cluster.
	 * @param serverType server type expected to receive the file
	 * @param metadata metadata of the file to push
	 * @param file the File to send
	 * @param localServerId local server ID
	 * @return a List of transfer results, one per remote server.
	 * @throws FileTransferException if the cluster nodes cannot be read
	 */
	public List<FileTransferResult> pushFilesToCluster(String serverType, FileTransferMetadata metadata, File file,
			String applicationName, String localServerId) throws FileTransferException {
		Set<ClusterServer> clusterNodes;

		try {
			clusterNodes = clusterStore.getClusterServers(serverType);
		} catch (CommonDataStoreException e) {
			throw new FileTransferException(metadata.getIdentifier(), ErrorCode.FAILED_TO_READ_CLUSTER_NODES, e);
		}
		
		// Results follow the iteration order of the returned set.
		List<FileTransferResult> results = new ArrayList<>(clusterNodes.size());
		
		// push file to every remote server
		for (ClusterServer server : clusterNodes) {
			// Only the server whose ID equals localServerId is skipped. A null localServerId
			// matches no server, so every node receives the file.
			if (server.getServerId().equals(localServerId)) {
				// skip local server
				LOGGER.logBuilderFine("Found and skipped local server ", localServerId);
				continue;
			}

			try {
				LOGGER.logBuilderFine("Pushing file to server ", server.getServerFqdn());
				pushFileToServer(file, metadata, applicationName, server.getServerFqdn());
				results.add(new FileTransferResult(server));
			} catch (FileTransferException e) {
				LOGGER.logBuilderFine("Exception from the transfer to ", server.getServerFqdn(), " : ", e);
				// This code is whatever pushFileToServer produced. That includes codes parsed from
				// the remote server's error body.
				results.add(new FileTransferResult(server, e.getErrorCode()));
			}
		}

		return results;
	}
	
	/**
	 * Retrieves a ClusterServer from the cluster data store.
	 * @param serverID server id to look for
	 * @return the ClusterServer
	 * @throws CommonDataStoreException on error
	 */
	public ClusterServer getClusterServer(String serverID) throws CommonDataStoreException {
		return clusterStore.getClusterServer(serverID);
	}
}
