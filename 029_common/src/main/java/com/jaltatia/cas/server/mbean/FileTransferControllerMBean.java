package com.jaltatia.cas.server.mbean;

import java.util.Map;

/**
 * JMX management interface that pushes the node's Kerberos keytab to the other cluster nodes.
 */
public interface FileTransferControllerMBean {

    /**
     * @return error code per node address (0 on success), or null when the transfer could not be
     *         started
     */
    Map<String, Integer> pushKeytabFile();
}
