/*
 * Holds one pending Spaces licence change for a user. The company, user and previous licence id
 * are fixed by the constructor and have no setters. The product type, service type, expiration,
 * processing status and update time are filled in later through setters. Instances are
 * Serializable. They sort ascending by updatedTimestamp and nothing else, so a sorted list puts
 * the oldest change first.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A user whose Spaces licence is to be changed: the licence it had, the product and service type to allocate; ordered by update time.
 */
public class SpacesUserLicenseUpdateInfo implements Serializable, Comparable<SpacesUserLicenseUpdateInfo> {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private String userId;
	private String oldLicenseId;
	private String allocatedProductType;
	private String allocatedServiceType;
	private String serviceTypeExpiration;
	private SpacesUserOperationStatus status;
	private long updatedTimestamp;

	/**
	 * Only these three fields are set here. The others stay null (or 0 for updatedTimestamp) until
	 * their setters run, so a new instance has no status and sorts as timestamp 0.
	 */
	public SpacesUserLicenseUpdateInfo(String companyId, String userId, String oldLicenseId) {
		this.companyId = companyId;
		this.userId = userId;
		this.oldLicenseId = oldLicenseId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getUserId() {
		return userId;
	}

	public String getOldLicenseId() {
		return oldLicenseId;
	}

	public String getAllocatedProductType() {
		return allocatedProductType;
	}

	public void setAllocatedProductType(String allocatedProductType) {
		this.allocatedProductType = allocatedProductType;
	}

	public String getAllocatedServiceType() {
		return allocatedServiceType;
	}

	public void setAllocatedServiceType(String allocatedServiceType) {
		this.allocatedServiceType = allocatedServiceType;
	}

	public String getServiceTypeExpiration() {
		return serviceTypeExpiration;
	}

	public void setServiceTypeExpiration(String serviceTypeExpiration) {
		this.serviceTypeExpiration = serviceTypeExpiration;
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

	public void setUpdatedTimestamp(long updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}

	@Override
	public int compareTo(SpacesUserLicenseUpdateInfo o) {
		// Long.compare avoids the overflow that subtracting and casting to int could hit. For
		// example, 5 against 9 gives a negative result, so the earlier update sorts first. Two
		// different users with equal timestamps compare as 0, although equals is Object's identity
		// test, so this ordering is not consistent with equals.
		return Long.compare(updatedTimestamp, o.updatedTimestamp);
	}

	@Override
	public String toString() {
		return "SpacesUserLicenseUpdateInfo [" + "companyId=" + companyId + ", " + "userId=" + userId + ", " + "oldLicenseId=" + oldLicenseId + ", " + "allocatedProductType=" + allocatedProductType + ", " + "allocatedServiceType=" + allocatedServiceType + ", " + "serviceTypeExpiration=" + serviceTypeExpiration + ", " + "status=" + status + ", " + "updatedTimestamp=" + updatedTimestamp + "]";
	}
}
