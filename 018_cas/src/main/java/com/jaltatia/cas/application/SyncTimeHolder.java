package com.jaltatia.cas.application;

/**
 * Holds the synchronization time.
 *
 */
public final class SyncTimeHolder {

	/**
	 * String capturing the sync time.
	 */
	private static String syncTime = null;

	/**
	 * Default constructor.
	 */
	protected SyncTimeHolder() {
	}

	/**
	 * Set the sync time.
	 * @param time
	 *            value to set.
	 */
	public static void setSyncTime(String time) {
		// Static field shared across the process; null until first set.
		syncTime = time;
	}

	/**
	 * Fetch the sync time.
	 * @return the sync time.
	 */
	public static String getSyncTime() {
		return syncTime;
	}
}
