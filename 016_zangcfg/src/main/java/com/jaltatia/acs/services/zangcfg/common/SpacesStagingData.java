/*
 * Holds one user record staged for Spaces: contact details, license, phone entries, locale,
 * directory origin, batch and processing status. It can also carry a nested list of more records
 * of the same type. The two constructors fill different sets of fields. Apart from the two fields
 * set below, every other field starts at its Java default. Status is kept non-null by the
 * nine-argument constructor and by setStatus, both of which turn null into an empty string.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpacesStagingData implements Serializable{

	private static final long serialVersionUID = 1L;
	
public SpacesStagingData() {
		
	}

	private Boolean isChecked = false;
	private String email;
	private String license;
	private String firstName;
	private String lastName;
	private List<SpacesUserPhoneInfo> phoneData;
	private String language;
	private String timezone;
	private String status;
	/**
	 * Starts as an empty list, so getList returns null only if setUsersInfoList was given null.
	 */
	private List<SpacesStagingData> usersInfolist = new ArrayList<>();
	private String displayName;
	private String groupDn;
	private String ldapServerId;
	private String productType;
	private String updatedLicense;
	private String statusMessage;
	/**
	 * Defaults to zero until setBatchId is called.
	 */
	private long batchId;
	private boolean isAddedFromMain;
	private String zangUserId;
	private boolean isLdapUpdated;

	/**
	 * Fills the profile fields but leaves groupDn, ldapServerId, productType and the batch fields
	 * at their defaults, and stores a null status as an empty string.
	 */
	public SpacesStagingData(String email, String license, String firstName, String lastName, String displayName,
			List<SpacesUserPhoneInfo> phoneData, String language, String timezone, String status) {
		this.email = email;
		this.license = license;
		this.firstName = firstName;
		this.displayName = displayName;
		this.language = language;
		this.lastName = lastName;
		this.timezone = timezone;
		this.phoneData = phoneData;
		this.status = status == null ? "" : status;
	}

	

	/**
	 * Unlike the longer constructor, this one leaves license, language, timezone and status unset,
	 * so getStatus returns null for records built this way until setStatus is called.
	 */
	public SpacesStagingData(String email, String firstName, String lastName, List<SpacesUserPhoneInfo> phoneData, String displayName) {
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
		this.phoneData = phoneData;
		this.displayName = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Returns the live list itself, so additions made through it change this record.
	 */
	public List<SpacesStagingData> getList() {
		return usersInfolist;
	}

	/**
	 * Stores the given list as is, with no copy, and a null argument replaces the empty default.
	 */
	public void setUsersInfoList(List<SpacesStagingData> usersInfolist) {
		this.usersInfolist = usersInfolist;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public List<SpacesUserPhoneInfo> getPhoneData() {
		return phoneData;
	}

	public void setPhoneData(List<SpacesUserPhoneInfo> phoneData) {
		this.phoneData = phoneData;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Maps null to an empty string, as the nine-argument constructor does, so code that reads
	 * status after a set can compare it without a null check.
	 */
	public void setStatus(String status) {
		this.status = status == null ? "" : status;
	}

	public String getGroupDn() {
		return groupDn;
	}

	public void setGroupDn(String groupDn) {
		this.groupDn = groupDn;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public void setLdapServerId(String ldapServerId) {
		this.ldapServerId = ldapServerId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setUpdatedLicense(String updatedLicense) {
		this.updatedLicense = updatedLicense;

	}

	public String getUpdatedLicense() {
		return updatedLicense;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public long getBatchId() {
		return batchId;
	}

	public void setBatchId(long batchId) {
		this.batchId = batchId;
	}

	public boolean isAddedFromMain() {
		return isAddedFromMain;
	}

	public void setAddedFromMain(boolean isAddedFromMain) {
		this.isAddedFromMain = isAddedFromMain;
	}

	public String getZangUserId() {
		return zangUserId;
	}

	public void setZangUserId(String zangUserId) {
		this.zangUserId = zangUserId;
	}

	public boolean isLdapUpdated() {
		return isLdapUpdated;
	}

	public void setLdapUpdated(boolean isLdapUpdated) {
		this.isLdapUpdated = isLdapUpdated;
	}

	/**
	 * Prints every field except ldapServerId and recurses into usersInfolist, so deeply nested
	 * records produce long output.
	 */
	@Override
	public String toString() {
		return "SpacesStagingData [isChecked=" + isChecked + ", email=" + email + ", license=" + license + ", firstName="
				+ firstName + ", lastName=" + lastName + ", phoneData=" + phoneData + ", language=" + language
				+ ", timezone=" + timezone + ", status=" + status + ", usersInfolist=" + usersInfolist + ", displayName="
				+ displayName + ", groupDn=" + groupDn + ", productType=" + productType + ", updatedLicense="
				+ updatedLicense + ", statusMessage=" + statusMessage + ", batchId=" + batchId + ", isAddedFromMain="
				+ isAddedFromMain + ", zangUserId=" + zangUserId + ", isLdapUpdated=" + isLdapUpdated + "]";
	}

}
