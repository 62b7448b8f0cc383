/*
 * Holds one staged user in a batch: one constructor takes the thirteen core fields and leaves the
 * rest at defaults, the other also takes the LDAP-update flag, status message, deleted flag and
 * Spaces id; afterwards only ldapUpdated, statusMessage, zangUserId, addedFromMain and the licence
 * list can change, through setters.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.List;

/**
 * A user staged (in a batch) to be created or updated in Spaces, with the licence to give and the state of the staging.
 */
public class SpacesStagingUsersInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long batchId;
	private String email;
	private String companyId;
	private String firstName;
	private String lastName;
	private String displayName;
	/**
	 * Phone data is kept as one string, unlike the list of SpacesPhoneData in SpacesUserInfo; this
	 * class does not parse it.
	 */
	private String phoneData;
	/**
	 * A single language string, where SpacesUserInfo keeps a set.
	 */
	private String language;
	private String timezone;
	private String groupDn;
	private boolean ldapUpdated;
	/**
	 * A plain string, not a SpacesStagingUserStatus, so any value is accepted.
	 */
	private String status;
	private String statusMessage;
	/**
	 * A primitive long, so a missing time reads as 0.
	 */
	private long updatedTime;
	/**
	 * False unless the long constructor passes true; there is no setter.
	 */
	private boolean deleted;
	private String zangUserId;
	private String ldapServerId;
	/**
	 * Set only through setAddedFromMain; neither constructor takes it, so it starts false.
	 */
	private boolean addedFromMain;
	/**
	 * Null until setStagingLicenseInfo is called, since no constructor sets it.
	 */
	private List<SpacesStagingLicenseInfo> stagingLicenseInfo;

	/**
	 * Leaves ldapUpdated and deleted false, and statusMessage, zangUserId and the licence list
	 * null.
	 */
	public SpacesStagingUsersInfo(long batchId, String email, String companyId, String firstName, String lastName, String displayName, String phoneData, String language, String timezone, String groupDn, String status, long updatedTime, String ldapServerId) {
		this.batchId = batchId;
		this.email = email;
		this.companyId = companyId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.phoneData = phoneData;
		this.language = language;
		this.timezone = timezone;
		this.groupDn = groupDn;
		this.status = status;
		this.updatedTime = updatedTime;
		this.ldapServerId = ldapServerId;
	}

	/**
	 * Takes every field except addedFromMain and the licence list, which still need their setters.
	 */
	public SpacesStagingUsersInfo(long batchId, String email, String companyId, String firstName, String lastName, String displayName, String phoneData, String language, String timezone, String groupDn, boolean ldapUpdated, String status, String statusMessage, long updatedTime, boolean deleted, String zangUserId, String ldapServerId) {
		this.batchId = batchId;
		this.email = email;
		this.companyId = companyId;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.phoneData = phoneData;
		this.language = language;
		this.timezone = timezone;
		this.groupDn = groupDn;
		this.ldapUpdated = ldapUpdated;
		this.status = status;
		this.statusMessage = statusMessage;
		this.updatedTime = updatedTime;
		this.deleted = deleted;
		this.zangUserId = zangUserId;
		this.ldapServerId = ldapServerId;
	}

	public long getBatchId() {
		return batchId;
	}

	public String getEmail() {
		return email;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneData() {
		return phoneData;
	}

	public String getLanguage() {
		return language;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getGroupDn() {
		return groupDn;
	}

	public boolean isLdapUpdated() {
		return ldapUpdated;
	}

	/**
	 * One of the few setters; the core fields such as email and batchId have none.
	 */
	public void setLdapUpdated(boolean ldapUpdated) {
		this.ldapUpdated = ldapUpdated;
	}

	public String getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getZangUserId() {
		return zangUserId;
	}

	/**
	 * Lets the Spaces id be filled in after a row was built by the short constructor.
	 */
	public void setZangUserId(String zangUserId) {
		this.zangUserId = zangUserId;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public boolean isAddedFromMain() {
		return addedFromMain;
	}

	public void setAddedFromMain(boolean addedFromMain) {
		this.addedFromMain = addedFromMain;
	}

	public List<SpacesStagingLicenseInfo> getStagingLicenseInfo() {
		return stagingLicenseInfo;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show here.
	 */
	public void setStagingLicenseInfo(List<SpacesStagingLicenseInfo> stagingLicenseInfo) {
		this.stagingLicenseInfo = stagingLicenseInfo;
	}

	@Override
	public String toString() {
		// Prints every field, including the nested licence list through each element's toString.
		return "SpacesStagingUsersInfo [" + "batchId=" + batchId + ", " + "email=" + email + ", " + "companyId=" + companyId + ", " + "firstName=" + firstName + ", " + "lastName=" + lastName + ", " + "displayName=" + displayName + ", " + "phoneData=" + phoneData + ", " + "language=" + language + ", " + "timezone=" + timezone + ", " + "groupDn=" + groupDn + ", " + "ldapUpdated=" + ldapUpdated + ", " + "status=" + status + ", " + "statusMessage=" + statusMessage + ", " + "updatedTime=" + updatedTime + ", " + "deleted=" + deleted + ", " + "zangUserId=" + zangUserId + ", " + "ldapServerId=" + ldapServerId + ", " + "addedFromMain=" + addedFromMain + ", " + "stagingLicenseInfo=" + stagingLicenseInfo + "]";
	}
}
