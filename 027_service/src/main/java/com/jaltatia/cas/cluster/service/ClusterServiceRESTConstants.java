/*
 * Path segments and parameter names shared by the cluster REST client and the resource that serves
 * it; the client joins the segments after the application name, as in
 * /app/cluster/command/REPAIR_DB, while the resource's annotations declare the part from /cluster
 * on.
 */
package com.jaltatia.cas.cluster.service;

/**
 * Cluster Service RESTful API constants
 */
public final class ClusterServiceRESTConstants {
    
    public static final String CLUSTER_RESOURCE = "/cluster";
    public static final String CERTIFICATE_RESOURCE = "/certificate";
    public static final String COMMAND_RESOURCE = "/command";
    public static final String STATUS_RESOURCE = "/status";
    
    public static final String ALIAS_PARAM = "alias";
    public static final String PASSWORD_PARAM = "password";
    public static final String COLON = ":";
    public static final String HTTPS = "https://";
    public static final String USERSYNC_REST_PATH = "/acs/usersync";
    public static final String STOP = "/stop";
    public static final String LDAP_SYNC_RESCHEDULE_PATH = "/acs/rescheduleLdapSync";
    
    /* private constructor to avoid instantiate */
    private ClusterServiceRESTConstants() {
    }
}
