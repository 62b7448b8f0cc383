package com.jaltatia.acs.services.zangcfg.sync;

import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.cas.common.UserSyncResponseStatus;

/**
 * Runs the Spaces user sync. SpacesSyncAudit calls doSync on schedule and reports FAILED when
 * schedule settings cannot be read.
 */
public interface SpacesSyncService {
    
    /**
     * Do synchronization immediately without waiting for next audit schedule
     */
    void doSync();
    
    /**
     * Processes the synchronization status from spaces.
     */
    void processSyncStatus(SpacesSyncStatus spacesSyncStatus);
    
    /**
     * This indicates whether sync is in progress or not.
     */
    public boolean isSyncInProgress();
    
    /**
     * try to stop sync gracefully if it is in progress.
     */
    public UserSyncResponseStatus stopSyncGracefully();

}
