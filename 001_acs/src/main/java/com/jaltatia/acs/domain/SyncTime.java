/*
 * Mutable bean with the default constructor and one getter and setter per field, so callers fill
 * it field by field. The numbers start at zero and the strings at null until a setter runs; no
 * setter checks its value.
 */
package com.jaltatia.acs.domain;

/**
 * The last run of one kind of synchronisation: when, how many items and with which status.
 */
public class SyncTime {

	private String syncType;
	private long lastSyncTime;
	private long lastSyncCount;
	private String lastSyncStatus;

	public String getSyncType() {
		return syncType;
	}

	public void setSyncType(String syncType) {
		this.syncType = syncType;
	}

	public long getLastSyncTime() {
		return lastSyncTime;
	}

	public void setLastSyncTime(long lastSyncTime) {
		this.lastSyncTime = lastSyncTime;
	}

	public long getLastSyncCount() {
		return lastSyncCount;
	}

	public void setLastSyncCount(long lastSyncCount) {
		this.lastSyncCount = lastSyncCount;
	}

	public String getLastSyncStatus() {
		return lastSyncStatus;
	}

	public void setLastSyncStatus(String lastSyncStatus) {
		this.lastSyncStatus = lastSyncStatus;
	}

}
