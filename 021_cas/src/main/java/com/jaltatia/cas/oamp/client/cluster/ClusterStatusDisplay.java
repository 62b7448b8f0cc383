package com.jaltatia.cas.oamp.client.cluster;

import com.jaltatia.cas.oamp.common.dto.NodeStatusDto;

import java.util.List;

/**
 * Interface for the cluster status screen.
 */
public interface ClusterStatusDisplay {

    /**
     * Passes the list of data on the cluster nodes to the GUI for display
     */
    void setNodes(List<NodeStatusDto> model);

    /**
     * Initializes the view.
     */
    void initView();

    /**
     * Return the list of class objects in order to perform other
     * operations on the data.
     *
     * @return   A list of all selected nodes.
     */
    List<NodeStatusDto> getSelectedNodes();

    /**
     * Sets the virtual ip address of the cluster.
     */
    void setVirtualIp(String virtualIpAddress);

    /**
     * Sets the virtual IPv6 address of the cluster.
     */
    void setVirtualIpv6(String virtualIpv6Address);

	/**
	 * Sets the address of the seed node for the cluster.
	 */
    void setSeedNode(String seedIpAddress);

    /**
     * Sets the IPv6 address of the seed node for the cluster.
     */
    void setSeedNodeIpv6(String seedIpv6Address);

    /**
     * Sets the master node information
     */
    void setMasterNode(String masterNode);

    /**
     * Sets the backup node information
     */
    void setBackupNode(String backupNode);

    /**
     * Sets the utility server information
     */
    void setUtilityServer(String utilityServer);

    /**
     * Sets the utility server IPv6 address
     */
    void setUtilityServerIpv6(String utilityServerIpv6);

}
