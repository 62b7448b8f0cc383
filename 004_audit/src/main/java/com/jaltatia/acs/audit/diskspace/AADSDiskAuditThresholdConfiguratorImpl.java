/*
 * Adapts a ConfigurationStore to the DiskAuditThresholdConfigurator interface so the disk space
 * audit can read its warning, critical and cleanup percentages from configuration. Each getter
 * makes one store call per invocation, with no caching. It turns a CommonDataStoreException into a
 * DiskAuditThresholdException that keeps the store error as its cause and names the threshold that
 * failed.
 */
package com.jaltatia.acs.audit.diskspace;

import com.jaltatia.cas.audit.DiskAuditThresholdConfigurator;
import com.jaltatia.cas.audit.DiskAuditThresholdException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

public class AADSDiskAuditThresholdConfiguratorImpl implements DiskAuditThresholdConfigurator {
    
    /**
     * Backing store for all three thresholds, read on every getter call, so a changed setting is
     * seen on the next call.
     */
    private final ConfigurationStore configurationStore;

    public AADSDiskAuditThresholdConfiguratorImpl(ConfigurationStore configurationStore) {
        this.configurationStore = configurationStore;
    }

    @Override
    public int getThresholdCleanupMemPercent() throws DiskAuditThresholdException {
        try {
            return configurationStore.getThresholdCleanupPercent();
        } catch (CommonDataStoreException e) {
            throw new DiskAuditThresholdException("Could not retrieve cleanup disk threshold", e);
        }
    }

    @Override
    public int getThresholdCriticalMemPercent() throws DiskAuditThresholdException {
        try {
            return configurationStore.getThresholdCriticalPercent();
        } catch (CommonDataStoreException e) {
            throw new DiskAuditThresholdException("Could not retrieve critical disk threshold", e);
        }
    }

    @Override
    public int getThresholdWarnMemPercent() throws DiskAuditThresholdException {
        try {
            return configurationStore.getThresholdWarnPercent();
        } catch (CommonDataStoreException e) {
            throw new DiskAuditThresholdException("Could not retrieve warning disk threshold", e);
        }
    }
}
