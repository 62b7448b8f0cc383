/*
 * Holds the schedule for an LDAP user sync audit: a start time in milliseconds and a repeat
 * interval in hours. It also holds the last sync status text and the time that status was
 * recorded. The two-argument constructor sets only the schedule, and the four-argument one sets
 * the schedule and the status. The accessor names getStartDate and getSyncInterval differ from the
 * field names they read.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

public class LdapAuditDto implements Serializable {
	/**
	 * Explicit serial version; changing it breaks deserialization of instances written under the
	 * current value.
	 */
	private static final long serialVersionUID = -7413253868995075623L;

	private long syncStartDateMs = 0;
	private int syncIntervalHours = 0; // repeat interval
	
	private String userLastSyncStatus;
	private long userSyncStatusTime;
	
	
	
	public LdapAuditDto() {
	}

	public LdapAuditDto(long userSyncStartDate, int userSyncAuditInterval) {
		this.syncStartDateMs = userSyncStartDate;
		this.syncIntervalHours = userSyncAuditInterval;
	}
	public LdapAuditDto(long userSyncStartDate, int userSyncAuditInterval, String userLastSyncStatus, long userSyncStatusTime) {
		this.syncStartDateMs = userSyncStartDate;
		this.syncIntervalHours = userSyncAuditInterval;
		this.userLastSyncStatus = userLastSyncStatus;
		this.userSyncStatusTime = userSyncStatusTime;
	}

	public void setSyncInterval(int hours) {
		this.syncIntervalHours = hours;
	}
	public int getSyncInterval() {
		return this.syncIntervalHours;
	}
	
	public String getUserLastSyncStatus() {
		return userLastSyncStatus;
	}
	public void setUserLastSyncStatus(String userLastSyncStatus) {
		this.userLastSyncStatus = userLastSyncStatus;
	}
	public long getUserSyncStatusTime() {
		return userSyncStatusTime;
	}
	public void setUserSyncStatusTime(long userSyncStatusTime) {
		this.userSyncStatusTime = userSyncStatusTime;
	}
	public long getStartDate() {
		return syncStartDateMs;
	}
	public void setStartDate(long date) {
		this.syncStartDateMs = date;
	}
	/**
	 * Prints only the two schedule fields; the status text and its time are left out.
	 */
	@Override
	public String toString() {
		return "Start Date= " + syncStartDateMs + " Repeat Interval= " + syncIntervalHours;
	
	}
	
}
