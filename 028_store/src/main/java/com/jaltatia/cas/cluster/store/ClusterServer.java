/*
 * Holds the fixed details of one cluster server (ID, type, IP address, FQDN, authentication token
 * and version) as a value that cannot change after construction. Equality covers all six fields,
 * and the hash code is built from a subset of them, so instances can be kept in hash sets and
 * compared field by field.
 */
package com.jaltatia.cas.cluster.store;

import com.jaltatia.cas.common.CommonUtils;

/**
 * ClusterServer contains all of the static information related to a specific server in a cluster managed by
 * the ClusterService.
 */
public class ClusterServer {
    private final String serverId ;
    private final String serverType ;
    private final String serverIpAddress;
    private final String serverFqdn;
    // May be null for servers that do not use cluster authentication
    private final String authenticationToken ;
    // The version of information that was written to the cluster server
    private final String version ;
    
    /**
     * Stores each argument exactly as passed, with no checks, so any field may be null.
     */
    public ClusterServer (String serverId, String serverType, String serverIpAddress, String serverFqdn, String authenticationToken, String version)
    {
        this.serverId = serverId ;
        this.serverType = serverType ;
        this.serverIpAddress = serverIpAddress ;
        this.serverFqdn = serverFqdn;
        this.authenticationToken = authenticationToken ;
        this.version = version ;     
    }
    
    public String getServerId()
    {
        return serverId;
    }
    
    public String getServerType()
    {
        return serverType;
    }
    
    public String getServerIpAddress()
    {
        return serverIpAddress;
    }

    public String getServerFqdn()
    {
        return serverFqdn ;
    }
    
    public String getAuthenticationToken()
    {
        return authenticationToken;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    
    @Override
    public int hashCode()
    {
        // Folds the fields with the usual multiply-by-31 pattern and counts a null field as 0;
        // with every field null the result is 31^5 = 28629151. The server type is left out, but
        // equal objects still hash alike because equals checks every field this method uses.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((serverId == null) ? 0 : serverId.hashCode());
        result = prime * result + ((serverIpAddress == null) ? 0 : serverIpAddress.hashCode());
        result = prime * result + ((serverFqdn == null) ? 0 : serverFqdn.hashCode());
        result = prime * result + ((authenticationToken == null) ? 0 : authenticationToken.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals a plain
        // ClusterServer.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        ClusterServer other = (ClusterServer)obj;
        // Fields are compared one at a time, and the first mismatch returns false.
        if (!CommonUtils.equalsOrBothNull(serverId, other.serverId))
        {
            return false;
        }
        if (!CommonUtils.equalsOrBothNull(serverType, other.serverType))
        {
            return false;
        }
        if (!CommonUtils.equalsOrBothNull(serverIpAddress, other.serverIpAddress))
        {
            return false;
        }
        if (!CommonUtils.equalsOrBothNull(serverFqdn, other.serverFqdn))
        {
            return false;
        }
        if (!CommonUtils.equalsOrBothNull(authenticationToken, other.authenticationToken))
        {
            return false;
        }
        if (!CommonUtils.equalsOrBothNull(version, other.version))
        {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString()
    {
        // The authentication token is left out of this text.
        return "ClusterServer [serverId=" + serverId + ", serverType=" + serverType + ", serverIpAddress=" + serverIpAddress + ", serverFqdn=" + serverFqdn + ", version="
                + version + "]";
    }
}
