/*
 * Singleton-node job whose every run hands off to DeleteInactiveUserInfo.deleteInactiveUsersInfo,
 * the same erase step RestoreCleanup runs after a restore. The base AbstractSingletonAudit
 * schedules it with getNextAuditDelay and calls runSingletonAudit.
 */
package com.jaltatia.acs.gdpr.audit;

import java.util.Date;

import com.jaltatia.acs.gdpr.usermgmt.DeleteInactiveUserInfo;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * GDPR: on the singleton node, erases the data of the users deleted from their directory
 * ({@link DeleteInactiveUserInfo}) every com.jaltatia.acs.gdpr.deleteUserInformation.interval
 * seconds (default one hour); skipped while a user sync runs.
 */
public class DeleteUserInformation extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteUserInformation.class.getName());
	/**
	 * Read once at class load; the default is 3600 seconds.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.gdpr.deleteUserInformation.interval", 3600L);

	private final DeleteInactiveUserInfo deleteInactiveUserInfo;

	public DeleteUserInformation(String name, SingletonHolder singletonHolder, AuditManager auditManager,
			DeleteInactiveUserInfo deleteInactiveUserInfo) {
		super(name, singletonHolder, auditManager);
		this.deleteInactiveUserInfo = deleteInactiveUserInfo;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runSingletonAudit() {
		if (UserSyncService.isUserSyncInProgress()) {
			LOGGER.logBuilderInfo("User sync in progress, deleted users' data is erased on the next run");
			// Erasing never starts while the sync flag is set; the skipped run waits a full
			// interval.
			return;
		}
		try {
			deleteInactiveUserInfo.deleteInactiveUsersInfo();
		} catch (CommonDataStoreException e) {
			// A read failure ends this run only; the erase is tried again on the next one.
			LOGGER.logException(e, "Could not read the deleted users: ", e.getMessage());
		}
	}
}
