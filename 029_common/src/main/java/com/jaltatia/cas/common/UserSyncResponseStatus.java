package com.jaltatia.cas.common;

/**
 * UserSync Operation Statuses 
 *
 */
public enum UserSyncResponseStatus {
	
	/**
	 * Reordering these changes ordinal() values and compareTo results.
	 */
	IN_PROGRESS,
	STARTED,
	STOPPING,
	STOPPED;
}
