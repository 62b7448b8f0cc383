/*
 * Maps each sync state to the long kept in the sync time column; getValue gives that number for
 * writing and comparing.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * PPM sync states of a user, kept in the user's last DRS sync time in place of a time: a real
 * sync time is a positive epoch time, so the states are 0 (never synced) and negative values.
 */
public enum PPMSyncStatus {
	/** Added and not yet synced from PPM (a new user's sync time is 0). */
	NEW(0L),
	/** The last sync from PPM failed; retried by the next PPM sync. */
	FAILED(-1L),
	/** Marked for a repair sync by a nightly audit. */
	REPAIR(-2L),
	/** The user has no PPM (Session Manager) profile, so there is nothing to sync. */
	NO_PPM_PROFILE(-3L);

	/**
	 * For example, a stored time of -2 equals REPAIR.getValue(), while any positive stored time
	 * equals no constant and is a sync time.
	 */
	private final long value;

	PPMSyncStatus(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
