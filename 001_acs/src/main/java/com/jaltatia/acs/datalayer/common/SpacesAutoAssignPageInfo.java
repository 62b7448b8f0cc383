/*
 * Holds one company's page state as a mutable bean: it is built empty by the implicit no-argument
 * constructor and filled field by field through setters, with no checks between fields, so status
 * and statusMessage stay whatever each caller last set.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * State of the Spaces auto-assign page of a company: sync status, its message, last sync time and whether users of removed groups are deleted.
 */
public class SpacesAutoAssignPageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private String status;
	private String statusMessage;
	/**
	 * A primitive long, so an instance whose sync time was never set reports 0, not null.
	 */
	private long lastSyncTimestamp;
	/**
	 * Starts false until setDelLdapGrpUsersRemoved(true) is called.
	 */
	private boolean delLdapGrpUsersRemoved;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getLastSyncTimestamp() {
		return lastSyncTimestamp;
	}

	public void setLastSyncTimestamp(long lastSyncTimestamp) {
		this.lastSyncTimestamp = lastSyncTimestamp;
	}

	public boolean isDelLdapGrpUsersRemoved() {
		return delLdapGrpUsersRemoved;
	}

	public void setDelLdapGrpUsersRemoved(boolean delLdapGrpUsersRemoved) {
		this.delLdapGrpUsersRemoved = delLdapGrpUsersRemoved;
	}

	@Override
	public String toString() {
		// Lists all five fields, so the status message appears in logs too.
		return "SpacesAutoAssignPageInfo [" + "companyId=" + companyId + ", " + "status=" + status + ", " + "statusMessage=" + statusMessage + ", " + "lastSyncTimestamp=" + lastSyncTimestamp + ", " + "delLdapGrpUsersRemoved=" + delLdapGrpUsersRemoved + "]";
	}
}
