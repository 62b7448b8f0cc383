/*
 * Mirrors one user as a mutable bean: it can be built empty for setters or filled by the
 * sixteen-argument constructor, and every field has a setter; emails, phoneData and languages are
 * held as SpacesEmailAddress, SpacesPhoneData and SpacesLanguageData objects, while existsInLdap
 * is set only through its setter.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.List;

/**
 * A Spaces user as ACS mirrors it: Spaces id, company, e-mails, phones, languages, names, LDAP origin (group, server) and the state of its licence handling.
 */
public class SpacesUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String zangUserId;
	private String companyId;
	/**
	 * Lists are stored and returned as the same references, so changes made by callers show in
	 * this object.
	 */
	private List<SpacesEmailAddress> emails;
	/**
	 * A plain string, not one of the status enums, so any value is accepted.
	 */
	private String status;
	private List<SpacesPhoneData> phoneData;
	private SpacesLanguageData languages;
	private String timezone;
	private String firstName;
	private String lastName;
	private String displayName;
	private String statusMessage;
	/**
	 * A Boolean object, so it can be null as well as true or false; null is its state after the
	 * no-argument constructor.
	 */
	private Boolean aadsUpdatedLicense;
	/**
	 * Together with updatedTSFromZang, keeps a separate last-change time per source; both read 0
	 * until set.
	 */
	private long updatedTSFromLDAP;
	private long updatedTSFromZang;
	private String groupDn;
	private String ldapServerId;
	/**
	 * Taken by neither constructor, so it starts false until setExistsInLdap is called.
	 */
	private boolean existsInLdap;

	/**
	 * Leaves object fields null, the two timestamps 0 and existsInLdap false.
	 */
	public SpacesUserInfo() {
	}

	/**
	 * Sets every field but existsInLdap, storing the lists and language data as passed.
	 */
	public SpacesUserInfo(String zangUserId, String companyId, List<SpacesEmailAddress> emails, String status, List<SpacesPhoneData> phoneData, SpacesLanguageData languages, String timezone, String firstName, String lastName, String displayName, String statusMessage, Boolean aadsUpdatedLicense, long updatedTSFromLDAP, long updatedTSFromZang, String groupDn, String ldapServerId) {
		this.zangUserId = zangUserId;
		this.companyId = companyId;
		this.emails = emails;
		this.status = status;
		this.phoneData = phoneData;
		this.languages = languages;
		this.timezone = timezone;
		this.firstName = firstName;
		this.lastName = lastName;
		this.displayName = displayName;
		this.statusMessage = statusMessage;
		this.aadsUpdatedLicense = aadsUpdatedLicense;
		this.updatedTSFromLDAP = updatedTSFromLDAP;
		this.updatedTSFromZang = updatedTSFromZang;
		this.groupDn = groupDn;
		this.ldapServerId = ldapServerId;
	}

	public String getZangUserId() {
		return zangUserId;
	}

	public void setZangUserId(String zangUserId) {
		this.zangUserId = zangUserId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public List<SpacesEmailAddress> getEmails() {
		return emails;
	}

	/**
	 * Replaces the list reference; passing null leaves the user with no e-mail list.
	 */
	public void setEmails(List<SpacesEmailAddress> emails) {
		this.emails = emails;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<SpacesPhoneData> getPhoneData() {
		return phoneData;
	}

	public void setPhoneData(List<SpacesPhoneData> phoneData) {
		this.phoneData = phoneData;
	}

	public SpacesLanguageData getLanguages() {
		return languages;
	}

	public void setLanguages(SpacesLanguageData languages) {
		this.languages = languages;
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

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Returns the Boolean as is; using it directly in a condition when it is null throws
	 * NullPointerException on unboxing.
	 */
	public Boolean isAadsUpdatedLicense() {
		return aadsUpdatedLicense;
	}

	/**
	 * Accepts null as well as true or false.
	 */
	public void setAadsUpdatedLicense(Boolean aadsUpdatedLicense) {
		this.aadsUpdatedLicense = aadsUpdatedLicense;
	}

	public long getUpdatedTSFromLDAP() {
		return updatedTSFromLDAP;
	}

	public void setUpdatedTSFromLDAP(long updatedTSFromLDAP) {
		this.updatedTSFromLDAP = updatedTSFromLDAP;
	}

	public long getUpdatedTSFromZang() {
		return updatedTSFromZang;
	}

	public void setUpdatedTSFromZang(long updatedTSFromZang) {
		this.updatedTSFromZang = updatedTSFromZang;
	}

	public String getGroupDn() {
		return groupDn;
	}

	/**
	 * groupDn and ldapServerId are set independently; nothing here keeps them consistent.
	 */
	public void setGroupDn(String groupDn) {
		this.groupDn = groupDn;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public void setLdapServerId(String ldapServerId) {
		this.ldapServerId = ldapServerId;
	}

	public boolean isExistsInLdap() {
		return existsInLdap;
	}

	public void setExistsInLdap(boolean existsInLdap) {
		this.existsInLdap = existsInLdap;
	}

	@Override
	public String toString() {
		// Prints all seventeen fields, calling toString on the nested lists and language data, so
		// the output also shows every e-mail and phone entry.
		return "SpacesUserInfo [" + "zangUserId=" + zangUserId + ", " + "companyId=" + companyId + ", " + "emails=" + emails + ", " + "status=" + status + ", " + "phoneData=" + phoneData + ", " + "languages=" + languages + ", " + "timezone=" + timezone + ", " + "firstName=" + firstName + ", " + "lastName=" + lastName + ", " + "displayName=" + displayName + ", " + "statusMessage=" + statusMessage + ", " + "aadsUpdatedLicense=" + aadsUpdatedLicense + ", " + "updatedTSFromLDAP=" + updatedTSFromLDAP + ", " + "updatedTSFromZang=" + updatedTSFromZang + ", " + "groupDn=" + groupDn + ", " + "ldapServerId=" + ldapServerId + ", " + "existsInLdap=" + existsInLdap + "]";
	}
}
