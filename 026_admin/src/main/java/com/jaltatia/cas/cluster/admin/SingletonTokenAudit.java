/*
 * Checks the cluster-wide singleton token for one service on each run and publishes, through
 * SingletonHolder, whether this server holds it. When no token exists and claiming is enabled, the
 * audit claims it with TIME_TO_LIVE but still reports false for that run; only a later run that
 * finds this server's ID in the store reports true. When this server already holds the token, the
 * claim is repeated on each run to renew it. With claimToken false the audit only observes. A
 * store error always reports false.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

public class SingletonTokenAudit extends AbstractAudit {
    private static final Logger LOGGER = LoggerManager.getLogger(SingletonTokenAudit.class.getName());

    /**
     * Server ID of the currently running server
     */
    private final String serverId;
    /**
     * Service ID the singleton token is audited for
     */
    private final String serviceId;
    private final ClusterStore clusterStore;

    /**
     * timeout for the token validity
     */
    private static final int TIME_TO_LIVE = Integer.getInteger("com.jaltatia.cas.cluster.singleton.tokenTTL", 60);

    private static final String IN_AUDIT = " in audit ";

    private final SingletonHolder singletonHolder;

    /**
     * Whether to claim the token if it doesn't exist, or if this node already holds it, or to check for it only.
     */
    private final boolean claimToken;

    public SingletonTokenAudit(String serviceId, String serverId, ClusterStore clusterStore, SingletonHolder singletonHolder,
                               AuditManager auditManager) {
        // This constructor enables claiming, so the node both takes a free token and renews one it
        // holds.
        this(serviceId, serverId, true, clusterStore, singletonHolder, auditManager);
    }

    public SingletonTokenAudit(String serviceId, String serverId, boolean claimToken, ClusterStore clusterStore,
                               SingletonHolder singletonHolder, AuditManager auditManager) {
        super("Singleton master token audit for service " + serviceId, auditManager);
        this.serviceId = serviceId;
        this.serverId = serverId;
        this.clusterStore = clusterStore;
        this.singletonHolder = singletonHolder;
        this.claimToken = claimToken;
    }

    @Override
    protected long getNextAuditDelay(Date currentTime) {
        // Integer division halves the TTL, so the token is renewed about twice per lifetime: the
        // default 60 gives 30, 61 also gives 30, and a TTL of 1 gives 0.
        return TIME_TO_LIVE / 2;
    }

    @Override
    protected void runAudit() {
        try {
            final String singletonId = clusterStore.getSingletonToken(serviceId);
            boolean isSingleton;
            if (singletonId == null) {
                if (claimToken) {
                    LOGGER.logBuilderInfo("No singleton token for service ", serviceId, IN_AUDIT, getName(),
                            "; claiming for server ", serverId);
                    clusterStore.claimSingletonToken(serviceId, serverId, TIME_TO_LIVE);
                }
                // This stays false even after a claim, because the claim's outcome is not read
                // back; the next run learns from the store whether this server won.
                isSingleton = false;
            } else {
                // The holder is recognised only by an exact string match between the stored ID and
                // this server's ID.
                isSingleton = singletonId.equals(serverId);
                if (isSingleton) {
                    if (singletonHolder.isSingleton()) {
                        LOGGER.logBuilderFine("Singleton token found for service ", serviceId, IN_AUDIT, getName(), "; holder is local ID ", singletonId, ", local node is singleton master.");
                    } else {
                        LOGGER.logBuilderInfo("Singleton token found for service ", serviceId, IN_AUDIT, getName(), "; holder is local ID ", singletonId, ", local node claims singleton master status.");
                    }
                    if (claimToken) {
                        // Claiming again while this server holds the token renews it with a fresh
                        // TIME_TO_LIVE before it can expire.
                        clusterStore.claimSingletonToken(serviceId, serverId, TIME_TO_LIVE);
                    }
                } else {
                    LOGGER.logBuilderFine("Singleton token found for service ", serviceId, IN_AUDIT, getName(), "; holder is ", singletonId, " local server ID is ", serverId);
                }
            }

            // The flag is set on every run, so each listener is called on every run even when the
            // value has not changed.
            singletonHolder.setSingletonHolder(isSingleton);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error accessing singleton token for service ID ", serviceId, IN_AUDIT, getName(), ".");
            // Any store error demotes this node, so it never keeps acting as singleton when the
            // token cannot be read or renewed.
            singletonHolder.setSingletonHolder(false);
        }
    }


}
