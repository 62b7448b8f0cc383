/*
 * Mutable bean for one community change record, filled either through the all-fields constructor
 * or through the no-argument constructor and setters. Its serverId and csuserId are the same two
 * values that UserCommunityDataKey holds.
 */
package com.jaltatia.acs.domain;

/**
 * A user community change record: a server took over the community movement of a CS user;
 * rowCount is the number of DRS movement events it covers, status e.g. COMPLETE, timestamp when
 * it was written (ms since the epoch).
 */
public class UserCommunityData {

	private String serverId;
	private long csuserId;
	private long rowCount;
	private String status;
	private long timestamp;
	private long userId;

	/**
	 * Leaves the numbers at zero and the strings at null, for filling through the setters.
	 */
	public UserCommunityData() {
	}

	/**
	 * Parameter order differs from field order: userId comes third and rowCount last, so
	 * positional callers must follow this signature and not the field list.
	 */
	public UserCommunityData(String serverId, long csuserId, long userId, String status, long timestamp, long rowCount) {
		this.serverId = serverId;
		this.csuserId = csuserId;
		this.userId = userId;
		this.status = status;
		this.timestamp = timestamp;
		this.rowCount = rowCount;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public long getCsuserId() {
		return csuserId;
	}

	public void setCsuserId(long csuserId) {
		this.csuserId = csuserId;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		return "UserCommunityData [serverId=" + serverId + ", csuserId=" + csuserId + ", rowCount=" + rowCount
				+ ", status=" + status + ", timestamp=" + timestamp + "]";
	}
}
