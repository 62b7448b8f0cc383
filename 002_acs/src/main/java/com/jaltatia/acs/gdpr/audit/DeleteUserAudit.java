/*
 * Singleton-node job that the base AbstractSingletonAudit schedules with getNextAuditDelay and
 * runs through runSingletonAudit. Each run either steps aside for a user sync in progress or makes
 * one deleteHardDeletedUsers call with the LDAP attribute mapping store. The outcome only shapes
 * the log line, and a stop request is caught and logged, so the schedule goes on.
 */
package com.jaltatia.acs.gdpr.audit;

import java.util.Date;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.common.exception.LDAPSyncStopException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * GDPR: on the singleton node, finds the users that were deleted from their directory (or from
 * System Manager) since the last user sync and records them in the deleted-user store, keeping
 * their synchronised data until the GDPR cleanup processes them (user sync "audit mode"). Skipped
 * while a user sync runs. Runs every com.jaltatia.acs.gdpr.deleteUserAudit.interval seconds
 * (default 6 hours).
 */
public class DeleteUserAudit extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteUserAudit.class.getName());
	/**
	 * Read once at class load; the default 6 * 3600 is 21600 seconds.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.gdpr.deleteUserAudit.interval", 6 * 3600L);

	private final UserSyncService userSyncService;
	private final ConfigurationStore configurationStore;

	public DeleteUserAudit(String name, SingletonHolder singletonHolder, AuditManager auditManager,
			UserSyncService userSyncService, ConfigurationStore configurationStore) {
		super(name, singletonHolder, auditManager);
		this.userSyncService = userSyncService;
		this.configurationStore = configurationStore;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runSingletonAudit() {
		if (UserSyncService.isUserSyncInProgress()) {
			LOGGER.logBuilderInfo("User sync in progress, deleted users are looked for on the next run");
			// A skipped run is not retried early; the next try comes one interval later.
			return;
		}
		try {
			// A true result marks a run with errors; it changes only the log line.
			boolean failed = userSyncService.deleteHardDeletedUsers(configurationStore.getLdapAttrMappingStore(), false, true);
			LOGGER.logBuilderInfo("Deleted user audit finished", failed ? " with errors" : "");
		} catch (LDAPSyncStopException e) {
			// The stopped run is not resumed; the next scheduled run starts over.
			LOGGER.logBuilderWarn("Deleted user audit stopped by a user sync stop request");
		}
	}
}
