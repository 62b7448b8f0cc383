/*
 * Gives newly added users their first contacts, running only on the singleton node. On each run it
 * reads the users whose PPM sync status is NEW and asks PPMDrsSyncService for their PPM contacts.
 * Afterwards it checks each of those users through ContactDAO and, if a user still has no person
 * ids, runs MergeProcessor over every ContactSource name. The run is skipped while a user sync is
 * in progress.
 */
package com.jaltatia.acs.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.PPMSyncSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.drs.core.PPMDrsSyncService;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * Gives the users the user sync added to ACS their first contacts, on the singleton node every
 * com.jaltatia.acs.userSync.interval seconds (default 300; skipped while a user sync runs): the
 * users not yet synced from PPM (PPM sync status NEW) get their PPM contacts (initial sync), and
 * those of them still without contacts afterwards (PPM failed or has none) get the persons ACS
 * already keeps for them (of every contact source) merged into contacts.
 */
public class ACSUserSync extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(ACSUserSync.class.getName());
	/**
	 * Read once when the class loads.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.userSync.interval", 300L);

	private final MergeProcessor mergeProcessor;
	private final ContactDAO contactDAO;
	private final PPMDrsSyncService ppmDrsSyncService;

	public ACSUserSync(String name, SingletonHolder singletonHolder, AuditManager auditManager, MergeProcessor mergeProcessor,
			ContactDAO contactDAO, PPMDrsSyncService ppmDrsSyncService) {
		super(name, singletonHolder, auditManager);
		this.mergeProcessor = mergeProcessor;
		this.contactDAO = contactDAO;
		this.ppmDrsSyncService = ppmDrsSyncService;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runSingletonAudit() {
		if (UserSyncService.isUserSyncInProgress()) {
			LOGGER.logBuilderInfo("User sync in progress, new users get their contacts on the next run");
			return;
		}
		Set<Long> newUsers;
		try {
			// This set is read once and used for both the PPM sync and the merge check below.
			newUsers = ppmDrsSyncService.getUsersBasedOnPPMSyncStatus(PPMSyncStatus.NEW);
		} catch (CEException e) {
			LOGGER.logException(e, "Could not read the new users: ", e.getMessage());
			return;
		}
		// An empty set ends the run before any sync or merge.
		if (newUsers.isEmpty()) {
			return;
		}
		LOGGER.logBuilderInfo("Syncing the contacts of ", newUsers.size(), " new users");
		try {
			// A failure here is only logged, so the merge below still runs for users the PPM sync
			// did not cover.
			ppmDrsSyncService.syncPpmContacts(PPMSyncSource.PPM_SYNC_AUDIT, new ArrayList<Long>(newUsers),
					System.currentTimeMillis(), true);
		} catch (CEException | CommonDataStoreException e) {
			LOGGER.logException(e, "PPM contacts of the new users not synced: ", e.getMessage());
		}
		// The merge is given every ContactSource name; for example, with three constants it
		// receives all three names.
		List<String> sources = new ArrayList<String>();
		for (ContactSource source : ContactSource.values()) {
			sources.add(source.name());
		}
		for (Long userId : newUsers) {
			try {
				// Only users with no existing person ids are merged; a user who received PPM
				// contacts is skipped.
				if (contactDAO.getExistingPersonIdsFromUserId(userId).isEmpty()) {
					mergeProcessor.processMerge(userId, sources);
				}
			} catch (CEException | CommonDataStoreException e) {
				LOGGER.logException(e, "Contacts of user ", userId, " not merged: ", e.getMessage());
			}
		}
	}
}
