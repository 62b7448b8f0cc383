package com.jaltatia.acs.audit.rest.ws.resource.client;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * One asset IP is returned for each cluster node that answered.
 */
public interface SMResourceClient {

    /**
     * Returns SM Asset IP from all nodes in cluster
     *
     * @return List of SM asset Ips of all the cluster nodes
     * @throws CommonDataStoreException
     */
    List<String> getSMDetailsFromAllNodes() throws CommonDataStoreException;
}
