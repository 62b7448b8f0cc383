package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Node identity is resolved once, when the class loads. System properties take precedence over
 * values detected from the local host.
 */
public final class ClusterConstants {
    
    /** Class logger. */
    private static final Logger LOGGER 
        = LoggerManager.getLogger(ClusterConstants.class.getName());
    
    public static final String CAS_SINGLETON_SERVICES = "CAS singleton services"; 
    
    public static final String LOCAL_IP_ADDRESS;
    
    public static final String LOCAL_FQDN;
    
    public static final String SEED_IP_ADDRESS;
    
    private ClusterConstants() { }
    
    static {
        // Fetch from system properties to override
        String address = System.getProperty("com.jaltatia.cas.server.cluster.localIP");
        String fqdn = System.getProperty("com.jaltatia.cas.server.cluster.localFqdn");
        
        try {
            // Lookup in system
            InetAddress localHost = InetAddress.getLocalHost();
            
            if (CommonUtils.isStringNullOrEmpty(address)) {
                // Detect address
                address = localHost.getHostAddress();
            }
            if (CommonUtils.isStringNullOrEmpty(fqdn)) {
                // Get system FQDN.
                fqdn = localHost.getCanonicalHostName();
            }
        } catch (UnknownHostException e) {
            // A failed lookup of the local host only fills in values not supplied by properties:
            // a missing address becomes empty and a missing FQDN "localhost".
            if (CommonUtils.isStringNullOrEmpty(address)) {
                address = "";
            }
            if (CommonUtils.isStringNullOrEmpty(fqdn)) {
                fqdn = "localhost";
            }
            LOGGER.logBuilderError("Could not find local address for clustering!", e);
        }
        
        LOCAL_IP_ADDRESS = address; 
        LOCAL_FQDN = fqdn;    
        // Defaults to this node's address, so a node with no seed set names itself. After a failed
        // lookup with no address property set, that default is empty.
        SEED_IP_ADDRESS = 
            System.getProperty("com.jaltatia.cas.server.cluster.seedIP", LOCAL_IP_ADDRESS);
    }

}
