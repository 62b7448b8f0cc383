package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;

/**
 * English is the locale of the unsuffixed properties file. loadBalancerToolTip fills {0} with the
 * virtual IP it is given. The IPv4 and IPv6 labels, for both the virtual IP and the seed node, are
 * separate keys and need separate translations.
 */
@LocalizableResource.DefaultLocale("en")
public interface ClusterMessages extends Messages {

    /**
     * A single generated instance shared by all cluster pages, created once since interface fields
     * are static and final.
     */
    public ClusterMessages INSTANCE = GWT.create(ClusterMessages.class);

    /**
     * @return Cluster Nodes Navigation header.
     */
    String navClusterNodes();

    /**
     * @return Cluster configuration Navigation header.
     */
    String navClusterConfig();

    /**
     * @return Cluster Management pages header.
     */
    String clusterMgmtPageHeader();

    /**
     * Text preceding the list of nodes on the page.
     * 
     * @return node list description.
     */
    String nodeListDescription();

    /**
     * @return Label Node Address";
     */
    String nodeAddress();

    /**
     * @return Label Status for cluster nodes.
     */
    String nodeStatus();

    /**
     * @return status Active for node.
     */
    String statusActive();

    /**
     * @return status Down for node.
     */
    String statusDown();

    /**
     * @return Banner message for node down
     */
    String nodeDownNotification();

    /**
     * @return descriptor message for single node system.
     */
    String singleNodeDescription();

    /**
     * @return Label Seed Address IPV4.
     */
    String seedNode();

    /**
     * @return Label Seed Address IPV6.
     */
    String seedNodeIpv6();

    /**
     * 
     * @return Virtual IP IPV4 label.
     */
    String virtualIp();

    /**
     * 
     * @return Virtual IP IPV6 label.
     */
    String virtualIpv6();

    /**
     * 
     * @return The Master Node string.
     */
    String masterNode();

    /**
     * 
     * @return The Backup Node string.
     */
    String backupNode();

    /**
     * 
     * @return The tooltip Node string.
     */
    String loadBalancerToolTip(String VirtualIp);

    /**
     * 
     * @return Virtual IP IPV4 label.
     */
    String usVirtualIp();

    /**
     * 
     * @return Virtual IP IPV6 label.
     */
    String usVirtualIpv6();
}
