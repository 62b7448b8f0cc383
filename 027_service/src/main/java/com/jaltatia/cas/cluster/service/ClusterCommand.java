package com.jaltatia.cas.cluster.service;

/**
 * Cluster service command types.
 */
public enum ClusterCommand {
    /**
     * Constant names travel as path segments and are parsed back with valueOf, so renaming one
     * changes the URL.
     */
    SYNC_CA,
    REPAIR_DB;
}
