/*
 * Collects the SM asset host IP of every cluster node by sending an HTTPS GET to each node's SM
 * details endpoint. Server FQDNs come from the cluster store and are reduced to a set, so each
 * distinct FQDN is queried once. A failed call to one node is logged and skipped, so the result
 * can hold fewer entries than there are nodes. Only a cluster store failure reaches the caller,
 * wrapped in a new CommonDataStoreException.
 */
package com.jaltatia.acs.audit.rest.ws.resource.client;

import com.jaltatia.acs.audit.rest.ws.resource.SMResource;
import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.certificate.revocation.service.CertificateRevocationContext;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SMResourceClientImpl implements SMResourceClient {

    private static final Logger LOGGER = LoggerManager.getLogger(SMResourceClientImpl.class.getName());
    /**
     * Port of the other nodes' HTTPS endpoint, read once at class load; it defaults to "8447".
     */
    private static final String INTER_COMMUNICATION_PORT = System.getProperty("com.jaltatia.cas.intercommunication.port", "8447");

    @Override
    public List<String> getSMDetailsFromAllNodes() throws CommonDataStoreException {
        LOGGER.logBuilderFine("Fetching SM details from all cluster nodes");
        List<String> smHostIps = new ArrayList<>();
        try {
            ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
            Set<ClusterServer> clusterServerSet = clusterStore.getAllClusterServers();
            // Collecting into a set removes duplicate FQDNs. The iteration order of the set is not
            // defined, so the order of the returned IPs is not tied to any node order.
            Set<String> clusterFqdns = clusterServerSet.stream().map(server -> server.getServerFqdn()).collect(Collectors.toSet());

            clusterFqdns.forEach(fqdn -> {
                try {
                    // The list is filled from inside the lambda; its reference stays fixed, so
                    // Java allows capturing it.
                    smHostIps.add(getSMHostIpOfNode(fqdn));
                } catch (ServerCommunicationException e) {
                    LOGGER.logException(e, "Unable to get SM details of node");
                }
            });
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to get SM details of node");
            // The original exception is kept as the cause. IPs already gathered are dropped
            // because the method exits by throwing.
            throw new CommonDataStoreException("Unable to get SM details of node", e);
        }
        return smHostIps;
    }


    private String getSMHostIpOfNode(String serverFqdn) throws ServerCommunicationException {
        String requestURL = new StringBuilder()
                .append("https://").append(serverFqdn).append(":").append(INTER_COMMUNICATION_PORT)
                .append("/acs")
                .append("/").append("certificaterevocation")
                .append(SMResource.SM).append(SMResource.DETAILS)
                .toString();

        // A new factory is built for each node, using the current authentication token and the
        // configuration store's hostname verifier, with the local FQDN as the sender.
        String authenticationToken = CertificateRevocationContext.getInstance().getAuthenticationToken();
        ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
        ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN,
                authenticationToken,
                configStore.getHostnameVerifier(),
                true);

        try {
            // The response body is read as a String, which is the IP text returned by the remote
            // resource.
            return factory.getGetter(requestURL, String.class).get();
        } catch (ServerCommunicationException e) {
            LOGGER.logException(e, "Unable to get SM details from node :" + serverFqdn);
            throw new ServerCommunicationException("Unable to get SM details of node", e);
        }
    }


    /**
     * Returns a new instance on each call; there is no shared state between instances.
     */
    public static SMResourceClient getInstance() {
        return new SMResourceClientImpl();
    }
}
