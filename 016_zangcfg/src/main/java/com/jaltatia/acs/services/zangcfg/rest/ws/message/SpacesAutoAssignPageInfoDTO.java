/*
 * Holds the status part of the auto-assign page: the deleted-users-removed flag, a status string
 * with its message, and the last sync time as a long. It travels inside the page details object
 * under pageinfo.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.io.Serializable;

/**
 * This class represents Spaces AutoAssign Page information
 * 
 */
public class SpacesAutoAssignPageInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isDelUsersRemoved;

	private String status;

	private String statusMessage;

	private long lastSyncTimestamp;

	/**
	 * The getIs prefix would give the bean name isDelUsersRemoved. The annotation sets the JSON
	 * name to is_del_users_removed, the same name the page request reads.
	 */
	@JsonGetter("is_del_users_removed")
	public boolean getIsDelUsersRemoved() {
		return isDelUsersRemoved;
	}

	public void setIsDelUsersRemoved(boolean isDelUsersRemoved) {
		this.isDelUsersRemoved = isDelUsersRemoved;
	}

	/**
	 * This getter has no annotation, so Jackson uses the bean name status.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@JsonGetter("status_message")
	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * @return last synch time stamp
	 */
	@JsonGetter("last_sync_timestamp")
	public long getLastSyncTimestamp() {
		return lastSyncTimestamp;
	}

	public void setLastSyncTimestamp(long lastSyncTimestamp) {
		this.lastSyncTimestamp = lastSyncTimestamp;
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignPageInfoDTO [isDelUsersRemoved=" + isDelUsersRemoved + ", status=" + status
				+ ", statusMessage=" + statusMessage + ", lastSyncTimestamp=" + lastSyncTimestamp + "]";
	}


}
