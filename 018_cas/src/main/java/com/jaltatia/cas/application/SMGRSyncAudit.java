/*
 * Singleton audit that, on each run, reads the forced user-sync state from ConfigurationStore and
 * logs a warning when that state is USER_SYNC_STARTED. The delay between runs is loaded from the
 * store's DRS poll duration each time the next run is scheduled. A failure of that read becomes an
 * AuditDelayException.
 */
package com.jaltatia.cas.application;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.UserSyncForceUpdateStates;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncService;

import java.util.Date;

public class SMGRSyncAudit extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(SMGRSyncAudit.class.getName());

	private final UserSyncService userSyncService;
	private final ConfigurationStore configStore;
	static final long HOUR_IN_MILLISECONDS = 3600000;
	static final String DATE_PATTERN = "HH:mm:ss";
	/**
	 * Holds the most recently loaded poll duration; it is overwritten on every call to
	 * getNextAuditDelay.
	 */
	private long drsPollDuration;

	public SMGRSyncAudit(UserSyncService syncService, ConfigurationStore configStore,
			SingletonHolder singletonHolder, AuditManager auditManager) {
		super("SMGR Audit", singletonHolder, auditManager);
		this.userSyncService = syncService;
		this.configStore = configStore;
	}

	@Override
	public void runSingletonAudit() {
		try {
			LOGGER.info("Starting to Run SMGR sync from  auditor");
			// The pending state comes straight from the store each run, so state changes made
			// elsewhere are seen at the next run.
			boolean forceUpdateStarted = forceUpdateStarted(configStore.isForcedUserSyncPending());
			if(forceUpdateStarted){
				LOGGER.logBuilderWarn("SMGR sync process is already in progress, so not running the scheduled sync ..");		
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Error retrieving or changing audit configuration parameters: ", e.getMessage());
		}
	}

	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		try {
			// Read on every scheduling, so a changed duration in the store takes effect at the
			// next run without a restart.
			drsPollDuration = configStore.getDrsPollDuration();
			LOGGER.logBuilderInfo("Loaded AUDIT_DELAY ", drsPollDuration);
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Unable to read drs poll duration.", e.getMessage());
			// The store error is wrapped as the AuditDelayException this override is allowed to
			// throw, with the original as its cause.
			throw new AuditDelayException("Unable to read drs poll duration.", e);
		}
		LOGGER.logBuilderInfo("Getting the delay to schedule SMGR audit: ", drsPollDuration);
		return drsPollDuration;
	}

	@Override
	protected long getCurrentSystemTimeInSecs() {
		// Integer division truncates toward zero, so for example 12,345,999 ms becomes 12,345 s.
		return System.currentTimeMillis() / 1000;
	}

	private boolean forceUpdateStarted(UserSyncForceUpdateStates value) {
		// The enum is compared by identity; a null state gives false.
		return value == UserSyncForceUpdateStates.USER_SYNC_STARTED;
	}

}
