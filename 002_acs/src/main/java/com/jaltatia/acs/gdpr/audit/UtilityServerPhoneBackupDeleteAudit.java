/*
 * Deletes a node's phone backup files for extensions whose deletion records are old enough, then
 * removes those records. On each run, runAudit reads this node's deleted-extension records from
 * the deleted-user store and keeps those whose time is at or before the due limit. For each one it
 * calls deletePhoneBackups and only then deletes the record. The store and node address are fixed
 * at construction and exposed to subclasses through getters, so the restore variant can reuse the
 * same records and the same file deletion.
 */
package com.jaltatia.acs.gdpr.audit;

import java.io.File;
import java.util.Date;
import java.util.Map;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * GDPR, with the utility server installed on the node: the phones of the users deleted from
 * System Manager keep their settings backup in the utility server's phone backup folder
 * (com.jaltatia.acs.gdpr.phoneBackup.dir, default UtilityServer/phonebackup in the install
 * directory jaltatia.base.dir). The user sync records each deleted CM extension for every node;
 * once the record is com.jaltatia.acs.gdpr.phoneBackup.delay.hours old (default 1), this node
 * deletes the backup files of the extension (named "extension.*" or "extension_*") and then the
 * record. Runs every com.jaltatia.acs.gdpr.phoneBackup.interval seconds (default one hour).
 */
public class UtilityServerPhoneBackupDeleteAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(UtilityServerPhoneBackupDeleteAudit.class.getName());
	/**
	 * Read once when the class loads, so changing the property later has no effect until restart;
	 * the delay in runAudit, by contrast, is read again on every run.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.gdpr.phoneBackup.interval", 3600L);

	/**
	 * The deleted-extension records for nodeIp are read from here and removed from here; the node
	 * address is the key for both operations.
	 */
	private final DeletedUserStore deletedUserStore;
	private final String nodeIp;

	public UtilityServerPhoneBackupDeleteAudit(String name, AuditManager auditManager) {
		this(name, auditManager, StoresHolder.getDeletedUserStore(), ClusterConstants.LOCAL_IP_ADDRESS);
	}

	public UtilityServerPhoneBackupDeleteAudit(String name, AuditManager auditManager, DeletedUserStore deletedUserStore,
			String nodeIp) {
		super(name, auditManager);
		this.deletedUserStore = deletedUserStore;
		this.nodeIp = nodeIp;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		// This limit is recomputed on every run. With the default delay of 1 hour and the current
		// time T, a record stamped T minus 2 hours is due (its time is at or before T minus
		// 3,600,000 ms), and one stamped T minus 30 minutes waits for a later run.
		long dueBefore = System.currentTimeMillis() - Long.getLong("com.jaltatia.acs.gdpr.phoneBackup.delay.hours", 1L) * 3600_000L;
		try {
			for (Map.Entry<String, Long> deleted : deletedUserStore.getDeletedExtensonTime(nodeIp).entrySet()) {
				// A record with no time is never processed and stays in the store.
				if (deleted.getValue() != null && deleted.getValue() <= dueBefore) {
					deletePhoneBackups(deleted.getKey());
					// The record is removed after the file deletion has been attempted, whatever
					// deletePhoneBackups returned, so a record is not retried on a later run.
					deletedUserStore.deleteCmExtensionEntry(nodeIp, deleted.getKey());
				}
			}
		} catch (CommonDataStoreException e) {
			// A store failure while reading or removing records ends this run; records not yet
			// handled stay for the next run.
			LOGGER.logException(e, "Could not read the deleted CM extensions of ", nodeIp, ": ", e.getMessage());
		}
	}

	/** Deletes the phone backup files of the extension; returns how many were deleted. */
	protected int deletePhoneBackups(String cmExtension) {
		// The folder is the explicit property if set, otherwise the base directory plus
		// UtilityServer/phonebackup. For extension 1234, the filter matches 1234.cfg and 1234_a
		// but not 12345.cfg, because the separator is part of the prefix.
		File[] backups = new File(System.getProperty("com.jaltatia.acs.gdpr.phoneBackup.dir",
				System.getProperty("jaltatia.base.dir", "/opt/Jaltatia") + "/UtilityServer/phonebackup")).listFiles((dir, fileName) ->
						fileName.startsWith(cmExtension + ".") || fileName.startsWith(cmExtension + "_"));
		int deleted = 0;
		// listFiles returns null when the folder does not exist or cannot be read, and the result
		// is then 0.
		if (backups != null) {
			for (File backup : backups) {
				// A matching directory is not deleted; it is logged as a failure like a file that
				// could not be removed.
				if (backup.isFile() && backup.delete()) {
					deleted++;
				} else {
					LOGGER.logBuilderWarn("Could not delete the phone backup ", backup);
				}
			}
		}
		LOGGER.logBuilderInfo("GDPR: deleted ", deleted, " phone backup files of a deleted extension");
		return deleted;
	}

	protected DeletedUserStore getDeletedUserStore() {
		return deletedUserStore;
	}

	protected String getNodeIp() {
		return nodeIp;
	}
}
