/*
 * Periodically stores this node's application-interface status, read through the Tomcat MBean
 * handler, in the cluster store under the local IP address with a time-to-live. Runs repeat at
 * half that time-to-live. A store failure is only logged, so the next scheduled run acts as the
 * retry.
 */
package com.jaltatia.cas.cluster.admin;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Date;

public class ApplicationStatusAudit extends AbstractAudit {
    
    /** Class logger. */
    private static final Logger LOGGER 
        = LoggerManager.getLogger(ClusterRegistrationAudit.class.getName());

    private static final MBeanServiceHandler MBEAN_SERVICE = new TomcatMBeanServiceHandler(); 
    
    private static final int TIME_TO_LIVE = 
        Integer.getInteger("com.jaltatia.cas.cluster.appStatusAudit", 120);

    /**
     * Shares its property name with the other audits' initial delay, so setting it changes them
     * all; the default here is 10, not 1.
     */
    private static final long INITIAL_DELAY = 
        Long.getLong("com.jaltatia.cas.cluster.initialDelay", 10);

    private final ClusterStore clusterStore;
    
    public ApplicationStatusAudit(ClusterStore clusterStore, AuditManager auditManager) {
        super("Application status", auditManager);
        this.clusterStore = clusterStore;
    }
    
    @Override
    protected long getNextAuditDelay(Date date) {
        // Integer division: the default 120 gives 60, and 121 would also give 60.
        return TIME_TO_LIVE / 2;
    }
    
    @Override
    protected void runAudit() {
        try {
            clusterStore.setAppInterfaceStatusForNode(ClusterConstants.LOCAL_IP_ADDRESS, 
                MBEAN_SERVICE.isApplicationInterfaceActive(), TIME_TO_LIVE);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to update application status ", e);
        }
    }

    @Override
    protected long getInitialDelay(Date date) {
        return INITIAL_DELAY;
    }
}
