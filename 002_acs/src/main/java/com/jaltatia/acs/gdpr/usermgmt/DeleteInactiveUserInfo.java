/*
 * Reads every record from the deleted-user store and, for each due record, notifies all registered
 * observers with the record as the argument. It then removes the record. Each observer is expected
 * to catch its own checked failures. A runtime exception from an observer is logged here, and the
 * record is still removed.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import java.util.List;
import java.util.Observable;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * GDPR: erases what ACS still keeps of users that were deleted from their directory. Each user
 * recorded in the deleted-user store at least com.jaltatia.acs.gdpr.inactiveUser.delay.hours
 * (default 1) ago is handed to every observer (the {@link DeletedUser} is the argument; each
 * observer erases one kind of data) and then removed from the store. A user whose observers
 * failed is removed all the same and logged.
 */
public class DeleteInactiveUserInfo extends Observable {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteInactiveUserInfo.class.getName());
	/**
	 * Read through Long.getLong on every call, so a changed delay applies from the next call.
	 */
	private static final String DELAY_HOURS = "com.jaltatia.acs.gdpr.inactiveUser.delay.hours";

	private final DeletedUserStore deletedUserStore;

	public DeleteInactiveUserInfo() {
		this(StoresHolder.getDeletedUserStore());
	}

	public DeleteInactiveUserInfo(DeletedUserStore deletedUserStore) {
		this.deletedUserStore = deletedUserStore;
	}

	/** Processes the deleted users that are due; returns how many were processed. */
	public synchronized int deleteInactiveUsersInfo() throws CommonDataStoreException {
		// With the default of 1 hour and the current time T, a record stamped T minus 90 minutes
		// is processed and one stamped T minus 10 minutes is kept for a later call.
		long dueBefore = System.currentTimeMillis() - Long.getLong(DELAY_HOURS, 1L) * 3600_000L;
		List<DeletedUser> deletedUsers = deletedUserStore.getDeletedUsers();
		int processed = 0;
		for (DeletedUser deletedUser : deletedUsers) {
			Long time = deletedUser.getTimestamp();
			// A record with no value or no timestamp is skipped and stays in the store.
			if (deletedUser.getValue() == null || time == null || time > dueBefore) {
				continue;
			}
			try {
				// notifyObservers does nothing unless setChanged was called first, and it clears
				// the flag again, so this call is needed for every record.
				setChanged();
				notifyObservers(deletedUser);
			} catch (RuntimeException e) {
				LOGGER.logException(e, "GDPR erase of a deleted user's data failed for ", deletedUser.getValue());
			}
			// A store failure here propagates to the caller and ends the loop; the remaining
			// records are handled on a later call.
			deletedUserStore.deletedFromDeletedUserTable(deletedUser);
			processed++;
		}
		LOGGER.logBuilderInfo("GDPR: erased the data of ", processed, " deleted users");
		return processed;
	}
}
