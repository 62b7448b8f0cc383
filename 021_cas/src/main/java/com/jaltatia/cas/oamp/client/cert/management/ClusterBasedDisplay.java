package com.jaltatia.cas.oamp.client.cert.management;

/**
 * Represents a view that has cluster configuration
 *
 */
public interface ClusterBasedDisplay
{
    /**
     * Get the local node address
     * @return the address of local node
     */
    String getLocalNodeAddress();

    /**
     * Get the selected node address
     * @return the selected node address
     */
    String getSelectedNodeAddress();

    /**
     * Set the local node address
     * @param address the local node address
     */
    void setLocalNodeAddress(String address);

    /**
     * Add a node address
     * @param address the node address
     */
    void addNodeAddress(String address);

    /**
     * Clear node list
     */
    void clearNodeList();

    /**
     * Set cluster configuration
     * @param isCluster true if cluster is configured
     */
    void setCluster(boolean isCluster);

    /**
     * Returns true if cluster is configured
     * @return true if cluster is configured
     */
    boolean isCluster();
}
