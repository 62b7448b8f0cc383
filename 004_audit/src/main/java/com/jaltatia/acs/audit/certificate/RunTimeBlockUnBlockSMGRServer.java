/*
 * Blocks or unblocks the SMGR server across the cluster when asked by the revocation-check
 * service. A single routine reads the cluster members and finds the node holding the singleton
 * token. It sends an HTTPS block request to every other node first, then writes the block status
 * for each given host, and sends the request to the singleton node last. A failed send to one node
 * is logged and the routine moves on. A data store failure stops everything that remains.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.audit.common.BlockUnblockServerRequest;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.certificate.revocation.service.BlockUnblockBehaviour;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationContext;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CertRevocationServerCommunicationStatus;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class RunTimeBlockUnBlockSMGRServer implements BlockUnblockBehaviour {

	private static final Logger LOGGER = LoggerManager.getLogger(RunTimeBlockUnBlockSMGRServer.class.getName());
	/**
	 * Read from a system property once, when the class loads, with 8447 used when the property is
	 * unset.
	 */
	private static final String INTER_COMMUNICATION_PORT = System
			.getProperty("com.jaltatia.cas.intercommunication.port", "8447");

	/**
	 * Both entry points share one routine and differ only in the block flag.
	 */
	@Override
	public void blockServer(List<ServerConnectionDetails> serverConnectionDetList) {
		blockunblocksmgr(true, serverConnectionDetList);
	}

	@Override
	public void unBlockServer(List<ServerConnectionDetails> serverConnectionDetList) {
		blockunblocksmgr(false, serverConnectionDetList);
	}

	private void blockunblocksmgr(boolean blockSmgr, List<ServerConnectionDetails> serverConnectionDetList) {
		LOGGER.logBuilderFine(new Object[] { "Triggered SMGR Block Component" });

		try {
			ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
			Set<ClusterServer> clusterServers = clusterStore.getAllClusterServers();
			// Collecting into a set removes duplicate FQDNs, so each node gets at most one request
			// from this loop.
			Set<String> clusterFqdns = clusterServers.stream().map(server -> server.getServerFqdn()).collect(Collectors.toSet());
			// Looks up which cluster node currently holds the singleton services token.
			String singletonserverId = clusterStore.getSingletonToken("CAS singleton services");
			ClusterServer singletonclusterServer = clusterStore.getClusterServer(singletonserverId);

			LOGGER.logBuilderFine(new Object[] { "Retrieved no. clusterServers : ", clusterFqdns.size() });
			for (String nodeFqdn : clusterFqdns) {
				// The comparison ignores case, so the singleton node is skipped here whatever the
				// case of its FQDN. It is handled only after the store update.
				if (!nodeFqdn.equalsIgnoreCase(singletonclusterServer.getServerFqdn())) {
					try {
						blockunblocksmgronEachNode(nodeFqdn, blockSmgr);
					} catch (ServerCommunicationException e) {
						LOGGER.logException(e, new Object[] { "Unable to trigger SMGR Block Component" });
					}
				}
			}
			// Blocking stores BLOCKED for each host under the SMGR name. Unblocking stores null,
			// which leaves no block status.
			if (blockSmgr) {
				for (ServerConnectionDetails serverConnDet : serverConnectionDetList) {
					CertRevocationStoreHolder.getCertificateRevocationStore().updateServerExternalBlockStatus(
							ACSCertificateRevocationCheckServer.SMGR.name(), serverConnDet.getHost(),
							CertRevocationServerCommunicationStatus.BLOCKED);
				}
			} else {
				for (ServerConnectionDetails serverConnDet : serverConnectionDetList) {
					CertRevocationStoreHolder.getCertificateRevocationStore()
							.updateServerExternalBlockStatus(ACSCertificateRevocationCheckServer.SMGR.name(),
									serverConnDet.getHost(), null);
				}
			}
			// Reached only if every store update above succeeded, because a store failure jumps to
			// the outer catch.
			try {
				blockunblocksmgronEachNode(singletonclusterServer.getServerFqdn(), blockSmgr);
			} catch (ServerCommunicationException e) {
				LOGGER.logException(e, new Object[] { "Unable to trigger SMGR Block Component" });
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { "Unable to trigger SMGR Block Component" });
		}

	}

	private void blockunblocksmgronEachNode(String nodeFqdn, boolean blockSmgr) throws ServerCommunicationException {
		ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
		String requestURL = new StringBuilder().append("https://").append(nodeFqdn).append(":")
				.append(INTER_COMMUNICATION_PORT).append("/acs").append("/").append("certificaterevocation").append("/")
				.append("blockserver").toString();
		String authenticationToken = CertificateRevocationContext.getInstance().getAuthenticationToken();
		ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
				authenticationToken, configStore.getHostnameVerifier(), true);
		BlockUnblockServerRequest blockunblockServerRequest = new BlockUnblockServerRequest();
		blockunblockServerRequest.setBlockSmgr(blockSmgr);
		factory.getPoster(requestURL, Object.class, String.class).post(blockunblockServerRequest);
	}

}
