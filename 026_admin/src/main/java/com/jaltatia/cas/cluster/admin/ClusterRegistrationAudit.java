/*
 * Keeps this server's live entry in the cluster store refreshed with a time-to-live. Before the
 * first registration it removes duplicate entries for the server. A consecutive-failure counter
 * rises on each store error and is cleared on success. It switches the schedule from the normal
 * half-TTL interval to short retries and back.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

/**
 * The <code> ClusterRegistrationAudit </code> that insures that any new or existing node will be added to the list of
 * available nodes, or <quote> registered </quote> with the cluster.
 * 
 */
public class ClusterRegistrationAudit extends AbstractAudit {
    
    /** Class logger. */
    private static final Logger LOGGER 
        = LoggerManager.getLogger(ClusterRegistrationAudit.class.getName());

    private static final long INITIAL_DELAY = 
        Long.getLong("com.jaltatia.cas.cluster.initialDelay", 1);

    private static final int TIME_TO_LIVE = 
        Integer.getInteger("com.jaltatia.cas.cluster.registrationTTL", 60);

    private static final int RETRY_DELAY = 
        Integer.getInteger("com.jaltatia.cas.cluster.registrationRetry", 5);

    private static final int RETRY_BACKOFF = 
        Integer.getInteger("com.jaltatia.cas.cluster.registrationRetryBackoff", 6);
    
    private final ClusterStore clusterStore;
    
    private ClusterServer clusterServer;
    
    /**
     * Stays false until removeAnyDuplicates returns normally, so a throw there repeats the cleanup
     * on the next run and skips registration for this run.
     */
    private boolean runOnce;
    
    private int failureCount;

    public ClusterRegistrationAudit(ClusterServer clusterServer, ClusterStore clusterStore, AuditManager auditManager) {
        super("Cluster registration", auditManager);
        this.clusterServer = clusterServer;
        this.clusterStore = clusterStore;
    }

    
    @Override
    protected long getNextAuditDelay(Date date) {
        // With defaults, 0 failures gives 30 (60/2) and 1 through 6 failures give 5. From the
        // seventh consecutive failure on, the delay falls back to 30 until a success resets the
        // count.
        if (failureCount == 0) {
            return TIME_TO_LIVE / 2;
        } else if (failureCount <= RETRY_BACKOFF) {
            return RETRY_DELAY;
        } else {
            return TIME_TO_LIVE / 2;
        }
    }

    @Override
    protected void runAudit() {
        try {
            if (!runOnce) {
                clusterStore.removeAnyDuplicates(clusterServer);
                runOnce = true;
            }

            clusterStore.registerServerLiveEntry(clusterServer, TIME_TO_LIVE);
            failureCount  = 0;
            LOGGER.logBuilderFine("Successfully register node with the cluster: ", 
                clusterServer.getServerId());
        } catch (CommonDataStoreException e) {
            // The pre-increment happens while the log arguments are built, so the logged count
            // already includes this failure.
            LOGGER.logException(e, "Unable to register node with the cluster, failure count: ", ++failureCount);
        }
    }

    @Override
    protected long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }

}
