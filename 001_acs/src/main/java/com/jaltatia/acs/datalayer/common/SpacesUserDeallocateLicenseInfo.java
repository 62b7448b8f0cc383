/*
 * Tracks one licence to deallocate: company, user, old licence id and service type are fixed by
 * the constructor, while status and updatedTimestamp move on through setters, and compareTo orders
 * the entries by time.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A Spaces licence to take back from a user; ordered by update time.
 */
public class SpacesUserDeallocateLicenseInfo implements Serializable, Comparable<SpacesUserDeallocateLicenseInfo> {

	private static final long serialVersionUID = 1L;

	private String company_id;
	private String user_id;
	private String old_license_id;
	private String service_type;
	private SpacesUserOperationStatus status;
	private long updatedTimestamp;

	public SpacesUserDeallocateLicenseInfo(String company_id, String user_id, String old_license_id, String service_type, SpacesUserOperationStatus status, long updatedTimestamp) {
		this.company_id = company_id;
		this.user_id = user_id;
		this.old_license_id = old_license_id;
		this.service_type = service_type;
		this.status = status;
		this.updatedTimestamp = updatedTimestamp;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getOld_license_id() {
		return old_license_id;
	}

	public String getService_type() {
		return service_type;
	}

	public SpacesUserOperationStatus getStatus() {
		return status;
	}

	public void setStatus(SpacesUserOperationStatus status) {
		this.status = status;
	}

	public long getUpdatedTimestamp() {
		return updatedTimestamp;
	}

	/**
	 * Changes the sort key, so an entry already inside a sorted collection keeps its old place.
	 */
	public void setUpdatedTimestamp(long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Override
	public int compareTo(SpacesUserDeallocateLicenseInfo o) {
		// Compares on updatedTimestamp alone: ts 100 sorts before ts 250, and two entries with the
		// same time compare as 0 even for different users or licences, so a sorted set keeps only
		// one of them; Long.compare avoids the overflow a subtraction could hit.
		return Long.compare(updatedTimestamp, o.updatedTimestamp);
	}

	@Override
	public String toString() {
		return "SpacesUserDeallocateLicenseInfo [" + "company_id=" + company_id + ", " + "user_id=" + user_id + ", " + "old_license_id=" + old_license_id + ", " + "service_type=" + service_type + ", " + "status=" + status + ", " + "updatedTimestamp=" + updatedTimestamp + "]";
	}
}
