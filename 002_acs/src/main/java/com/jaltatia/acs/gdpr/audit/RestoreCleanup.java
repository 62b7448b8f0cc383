/*
 * Polls a restore flag through a GdprDAO built on the given session factory. When the flag is set
 * and no sync runs, the singleton node calls doSync. It then reads the last sync status from the
 * configuration store and erases the deleted users' data only if that status is SUCCESSFUL. The
 * finally clears the flag however the attempt ended, so a failed cleanup is not retried by this
 * job; the error log asks for a forced sync instead.
 */
package com.jaltatia.acs.gdpr.audit;

import java.util.Date;

import com.jaltatia.acs.datalayer.dao.GdprDAO;
import com.jaltatia.acs.datalayer.dao.impl.GdprDAOImpl;
import com.jaltatia.acs.gdpr.usermgmt.DeleteInactiveUserInfo;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * GDPR after a restore: a restored backup brings back data of users erased since it was taken.
 * While the restore flag is set, the singleton node runs a full user sync (which finds the users
 * no longer in their directory again) and, when it succeeds, erases the deleted users' data
 * ({@link DeleteInactiveUserInfo}); the flag is then cleared. Checked every
 * com.jaltatia.acs.gdpr.restoreCleanup.interval seconds (default 300); nothing is done while a
 * user sync runs.
 */
public class RestoreCleanup extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(RestoreCleanup.class.getName());
	/**
	 * Read once at class load; the default is 300 seconds.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.gdpr.restoreCleanup.interval", 300L);

	private final UserSyncService userSyncService;
	private final GdprDAO gdprDao;
	private final DeleteInactiveUserInfo deleteInactiveUserInfo;

	public RestoreCleanup(String name, AuditManager auditManager, UserSyncService userSyncService,
			SingletonHolder singletonHolder, SessionFactory casSessionFactory, DeleteInactiveUserInfo deleteInactiveUserInfo) {
		super(name, singletonHolder, auditManager);
		this.userSyncService = userSyncService;
		this.gdprDao = new GdprDAOImpl(casSessionFactory);
		this.deleteInactiveUserInfo = deleteInactiveUserInfo;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runSingletonAudit() {
		try {
			// The flag stays set while a sync runs, so the cleanup happens on a later check, e.g.
			// five minutes on.
			if (!gdprDao.getRestoreInProgressFlag() || UserSyncService.isUserSyncInProgress()) {
				return;
			}
		} catch (CommonDataStoreException e) {
			// A read failure leaves the flag untouched and waits for the next check.
			LOGGER.logException(e, "Could not read the GDPR restore flag: ", e.getMessage());
			return;
		}
		try {
			userSyncService.doSync();
			// The status is read right after doSync returns and compared case-insensitively with
			// the enum name. A null status fails the test and takes the error branch.
			if (UserSyncStatus.SUCCESSFUL.name().equalsIgnoreCase(StoresHolder.getConfigurationStore().getUserLastSyncStatus())) {
				deleteInactiveUserInfo.deleteInactiveUsersInfo();
				LOGGER.info("GDPR restore cleanup done");
			} else {
				LOGGER.error("User sync failed for the GDPR restore cleanup, please run a forced user sync from the admin GUI");
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "GDPR restore cleanup failed: ", e.getMessage());
		} finally {
			try {
				// Reached after success, a failed sync or a store exception alike, and it clears
				// the flag in each case.
				gdprDao.setRestoreInProgressFlag(false);
			} catch (CommonDataStoreException e) {
				// If clearing fails, the flag stays set and the next check repeats the full sync.
				LOGGER.logException(e, "Could not clear the GDPR restore flag: ", e.getMessage());
			}
		}
	}
}
