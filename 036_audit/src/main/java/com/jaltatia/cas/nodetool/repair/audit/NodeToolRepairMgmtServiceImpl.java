/*
 * Picks one live cluster node per run and asks that node, over HTTPS, to start its repair audit.
 * runNodetoolRepairAgainstNodes first brings the repair table in line with the live server set. It
 * deletes rows for nodes that are no longer live and adds NOT_COMPLETED rows for new ones. It then
 * chooses a NOT_COMPLETED node, or else a FAILED one, or else resets every status and rereads the
 * table. The chosen node is checked for liveness once more, and runRepairOnNode then posts an
 * empty request to it, addressed by the FQDN from the live-server map. The auth token is static,
 * so all instances share it.
 */
package com.jaltatia.cas.nodetool.repair.audit;

import com.jaltatia.cas.ac.server.services.CasOAMStoresHolder;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtStatus;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.ServerCommunicationPoster;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NodeToolRepairMgmtServiceImpl implements NodeToolRepairMgmtService
{

    private static final Logger LOGGER = LoggerManager.getLogger(NodeToolRepairMgmtServiceImpl.class.getName());

    private static final String COLON = ":";

    /**
     * Port for the node-to-node request, taken from a system property and defaulting to 8447.
     */
    private static final String PORT = System.getProperty("com.jaltatia.cas.intercommunication.port", "8447");
    
    private static final String AUDIT_RESOURCE_PATH= "/acs/nodetoolrepair/audit";
    
    /**
     * Filled by getAuthToken when it is null or empty, and replaced through setAuthToken.
     */
    private static String authToken;
    
    @Override
    public void doDataDistribution()
    {
        runNodetoolRepairAgainstNodes();
    }
       
    /**
     * Each call triggers a repair on at most one node, so repeated calls work through the table
     * node by node.
     */
    private void runNodetoolRepairAgainstNodes() {
    	
    	String nextNodeIp = null;
    	
        try {
        	        	
	        Map<String,String> clusterInfo = getLiveNodesInCluster();
	        Set<String> clusterIps = clusterInfo.keySet();
	        
	        LOGGER.logBuilderFinest("Nodetool repair: live nodes in cluster ", clusterIps);
	        
	        // Copied into a ConcurrentHashMap so the loop below can remove entries while it
	        // iterates keySet without a ConcurrentModificationException.
	        Map<String, String> nodesInTable = new ConcurrentHashMap<String, String>(getNodetoolRepairMgmtDAOImpl().getAllNodesInTable());
	        LOGGER.logBuilderFinest("Nodetool repair: nodes in the table ", nodesInTable);
	        
	        // Returns before any table change, so an empty live set never deletes every row.
	        if (clusterIps.isEmpty()) {
	            LOGGER.logBuilderFinest("Nodetool repair: no live servers");
	            return;
	        }
	        
	        // remove any nodes which are down
	        for (String nodeIp: nodesInTable.keySet()) { 
	            if (!clusterIps.contains(nodeIp)) {
	            	LOGGER.logBuilderFinest("Nodetool repair: delete entry ",nodeIp);
	                // The row is removed from both the store and the local copy so that the
	                // selection below sees the same set as the table.
	                getNodetoolRepairMgmtDAOImpl().deleteEntry(nodeIp);
	                
	                nodesInTable.remove(nodeIp);
	            }
	        }
	
	        // add any new entries
	        Set<String> nodesToBeAdded = new HashSet<String>(clusterIps);
	        
	        // remove table entries
	        nodesToBeAdded.removeAll(nodesInTable.keySet());
	        
	        // Example: live {A, B, C} and table {A, D} gives D deleted, then B and C added as
	        // NOT_COMPLETED, leaving A, B and C.
	        for (String nodeIp: nodesToBeAdded) {
	        	getNodetoolRepairMgmtDAOImpl().addEntry(nodeIp);
	        	nodesInTable.put(nodeIp, NodetoolRepairMgmtStatus.NOT_COMPLETED.name());
	        }
	        
	        LOGGER.logBuilderFinest("Nodetool repair: nodes in the table after add " + nodesInTable);
	
	        // The loop exits only by selecting a node or by finding the table empty. A pass that
	        // finds neither resets statuses and rereads the table from the store.
	        do {
	        	if (nodesInTable.isEmpty()) {
		            LOGGER.logBuilderFinest("Nodetool repair: nodes in the table are empty");
	        		return;
	        	}
	        	
	            // NOT_COMPLETED nodes take priority over FAILED ones. Within a status, the first
	            // match in the map's iteration order wins.
	            nextNodeIp = getNode(nodesInTable);
	            LOGGER.logBuilderFine("Nodetool repair: node selected ", nextNodeIp);
	            
	            if (nextNodeIp != null) {
	                break;
	            }
	
	            nextNodeIp = getFailedNode(nodesInTable);
	            LOGGER.logBuilderFine("Nodetool repair: node selected ", nextNodeIp);
	            
	            if (nextNodeIp != null) {
	                break;
	            }

	            LOGGER.logBuilderFine("Nodetool repair: next node is null");
	            
	            getNodetoolRepairMgmtDAOImpl().updateAllNodeStatusToDefault();
            
                // Replaces the local copy with the DAO's map. No removals happen after this point,
                // so the map type no longer matters.
                nodesInTable = getNodetoolRepairMgmtDAOImpl().getAllNodesInTable();
                
	            LOGGER.logBuilderFinest("Nodetool repair: new nodesInTable ", nodesInTable);
	            
	        } while(true);
	        
	        // Liveness is queried again because the live set may have changed since it was read at
	        // the start.
	        if (validateIfLive(nextNodeIp)) {
	        	runRepairOnNode(nextNodeIp);
	        } else {
	        	LOGGER.logBuilderWarn("Nodetool repair: node down ",nextNodeIp);
	        }
	        
        } catch (CommonDataStoreException e) {
        	// A data store error from any step above ends the run without posting to a node.
        	LOGGER.logException(e,"Failed to check if any Sync/Audit running", e.getMessage());
        	return;
        }
    }

    /**
     * Finds the server that holds the "CAS singleton services" token, then maps the IP of every
     * live server of that server's type to its FQDN. If two servers share an IP, the later one's
     * FQDN is kept.
     */
    Map<String,String> getLiveNodesInCluster() throws CommonDataStoreException {
    	
    	ClusterStore clusterStore = CasOAMStoresHolder.getClusterStore();
        Map<String,String> clusterInfo = new HashMap<String,String>();
        
        try {
        	// To find current master
        	String serverId = clusterStore.getSingletonToken("CAS singleton services");
        	ClusterServer clusterServer = clusterStore.getClusterServer(serverId);
        	Set<ClusterServer> liveServers = clusterStore.getLiveServers(clusterServer.getServerType());
        	
        	for(ClusterServer server: liveServers){
        		clusterInfo.put(server.getServerIpAddress(), server.getServerFqdn());
        	}        
        } catch (CommonDataStoreException e) {
        	throw e;
        }
        
        LOGGER.logBuilderFine("Nodetool repair: Live nodes in the cluster ", clusterInfo.keySet());
        return clusterInfo;
    }

    /**
     * Returns the key of the first entry whose status equals NOT_COMPLETED by enum name, or null
     * if there is none.
     */
    String getNode(Map<String,String> nodesInTable)
    {
    	for (Map.Entry<String, String> entry: nodesInTable.entrySet()) {
    		// find node that is marked to run repair
    		if (entry.getValue().equals(NodetoolRepairMgmtStatus.NOT_COMPLETED.name())) {
    			LOGGER.logBuilderFinest("Nodetool repair: selected NOT_COMPLETED status node: ", entry.getKey());
    			return entry.getKey();
    		} 
        }
        return null;
    }
    
    /**
     * Same scan as getNode, but for FAILED entries; it is used only when no NOT_COMPLETED entry
     * exists.
     */
    String getFailedNode(Map<String,String> nodesInTable)
    {
    	for (Map.Entry<String, String> entry: nodesInTable.entrySet()) {
    		// find the live node which did not complete its run
    		if (entry.getValue().equals(NodetoolRepairMgmtStatus.FAILED.name())) {
    			LOGGER.logBuilderFinest("Nodetool repair: selected FAILED status return: ", entry.getKey());
    			return entry.getKey();
    		}
        }
        return null;
    }
    
    /**
     * Fetches a fresh live set; returns true only when that set contains the IP.
     */
    boolean validateIfLive(String nodeIp) throws CommonDataStoreException {
    	
    	LOGGER.logBuilderFinest("Nodetool repair: validate if live: ", nodeIp);
    	
        Map<String,String> clusterInfo = getLiveNodesInCluster();
        Set<String> clusterIps = clusterInfo.keySet();
        
        if (clusterIps.isEmpty()) {
            return false;
        } else if (clusterIps.contains(nodeIp)) {
            return true;
        } 
        return false;
    }
    
    NodetoolRepairMgmtDAOImpl getNodetoolRepairMgmtDAOImpl(){
    	return StoresHolder.getNodetoolRepairMgmtDAO();
    }
    
    public static String getAuthToken() {
	   // Generated lazily on first use; after that the same token is reused until setAuthToken
	   // replaces it.
	   if(CommonUtils.isStringNullOrEmpty(authToken)) {
	      authToken=ClusterStore.generateAuthenticationToken();
	   }
	   return authToken;
	}
	
	public static void setAuthToken(String auth){
		authToken=auth;
	}
    
	/**
	 * Fetches the live map again to get the node's FQDN, and returns without posting if no servers
	 * are live.
	 */
	public void runRepairOnNode(String nextNodeIp) {
		
		try {
			Map<String,String> clusterInfo = getLiveNodesInCluster();
			
			if(clusterInfo.isEmpty()){
				return;
			}
			
			ConfigurationStore configStore = CasOAMStoresHolder.getConfigurationStore();
			String requestURL = new StringBuilder().append("https://").append(clusterInfo.get(nextNodeIp)).append(COLON).append(PORT).append(AUDIT_RESOURCE_PATH).toString();
			ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(ClusterConstants.LOCAL_FQDN, getAuthToken(),configStore.getHostnameVerifier(),true);
			ServerCommunicationPoster<Object, Object> poster = factory.getPoster(requestURL, Object.class, Object.class);
			try {
				// Sends an empty body. A communication failure is only logged, and no table status
				// is changed here.
				poster.post(null);
			} catch (ServerCommunicationException e) {
				LOGGER.logException(e,"ServerCommunicationException");
			}
		} catch (CommonDataStoreException e1) {
			LOGGER.logException(e1,"CommonDataStoreException");
		}
	
	}    
    
}
