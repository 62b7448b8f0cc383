/*
 * Periodic audit, scheduled by its base class, that checks disk space for the given install
 * directory against thresholds from the configuration store and raises warning or critical alarms.
 * When the critical alarm is raised, the application interface is disabled with the reason "Disk
 * Full". When that alarm clears, the interface is re-enabled only if the local node's stored
 * status description still carries that reason.
 */
package com.jaltatia.acs.audit.diskspace;

import com.jaltatia.cas.audit.AbstractDiskSpaceAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.cluster.admin.ClusterServicesMgmt;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DiskSpaceAudit extends AbstractDiskSpaceAudit{
    private static final Logger LOGGER = LoggerManager.getLogger(DiskSpaceAudit.class.getName());
    private final ClusterServicesMgmt clusterServicesMgmt;
    private final Alarm warningAlarm;
    private final Alarm criticalAlarm;
    private final ClusterStore clusterStore;
    public DiskSpaceAudit(File installDirectoryFile, Alarm warningAlarm, Alarm criticalAlarm,
                          AuditManager auditManager, ConfigurationStore configurationStore, ClusterServicesMgmt clusterServicesMgmt, final ClusterStore clusterStore) {
        super("Disk space audit", installDirectoryFile, new AADSDiskAuditThresholdConfiguratorImpl(configurationStore), auditManager);
        this.clusterServicesMgmt = clusterServicesMgmt;
        this.warningAlarm = warningAlarm;
        this.criticalAlarm = criticalAlarm;
        this.clusterStore = clusterStore;
    }

    @Override
    protected long getNextAuditDelay(Date date) throws AuditDelayException {
        // Fixed interval between runs; the date argument is ignored.
        return 3600;
    }

    @Override
    protected long getInitialDelay(Date date) throws AuditDelayException {
        // Fixed delay before the first run, shorter than the regular interval.
        return 60;
    }

    @Override
    protected void runAudit() {
        // Delegates to the inherited two-argument checkDiskSpace with the alarms given to the
        // constructor.
        checkDiskSpace(warningAlarm, criticalAlarm);
    }

    @Override
    protected void checkDiskSpace(long totalSpace, long freeSpace, Thresholds thresholds, Alarm warningAlarm, Alarm criticalAlarm) {
        alarmIfNecessary(freeSpace, totalSpace, thresholds, warningAlarm, criticalAlarm);
    }

    @Override
    protected void onCriticalRaised(long freeSpace, long totalSpace, Thresholds thresholds){
        try{
            // The reason text passed here is the same marker onCriticalCleared looks for before
            // re-enabling, so the two strings must stay in step.
            clusterServicesMgmt.disableInterface("Disk Full");
        } catch (IOException e) {
            // Both failure types are logged and not rethrown, so this callback returns normally
            // even when the interface could not be disabled.
            LOGGER.logException(e,"Failed to disable application services on critical diskspace alarm - ",e.getMessage());
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,"Failed to disable application services on critical diskspace alarm - ",e.getMessage());
        }
    }

    @Override
    protected void onCriticalCleared(long currentSpace, long totalSpace, Thresholds thresholds){
        try{
            String appStatusDescByLocalIP = clusterStore.getAppInterfaceStatusDescriptionById(ClusterConstants.LOCAL_IP_ADDRESS);
            // Example: a description containing "Disk Full" re-enables the interface. One without
            // that text, such as an interface disabled for another reason, is left disabled.
            if(appStatusDescByLocalIP.contains("Disk Full")){
                clusterServicesMgmt.enableInterface(true);
            }
        }catch (CommonDataStoreException | IOException e){
            LOGGER.logException(e,"Failed to start application interface on clearing critical diskspace alarm - ",e.getMessage());
        }
    }
}
