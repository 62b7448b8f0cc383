/*
 * A mutable serializable bean close to SpacesAutoAssignLDAPGrpCfgDet, without the server type but
 * with a list of licence entries for the group's users and an updatedTS. All values come in
 * through setters and are stored without checks or copies.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.List;

/**
 * An LDAP group registered for Spaces auto-assign with the licences its users get.
 */
public class SpacesAutoAssignLDAPGrpLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private String ldapGrpdn;
	private String ldapServerId;
	/**
	 * Java serialization of this bean succeeds only if the nested info and the objects in both
	 * lists are serializable.
	 */
	private SpacesAutoAssignLDAPGrpInfo ldapGrpInfo;
	private String timezone;
	private List<SpacesAutoAssignLanguage> languages;
	/**
	 * A list, so one group can carry several licence entries; the setter keeps the caller's list,
	 * not a copy.
	 */
	private List<SpacesAutoAssignLicenseInfo> ldapGrpLicenseInfo;
	private String status;
	private String statusMessage;
	/**
	 * A primitive long, so an unset value reads as 0, never null.
	 */
	private long updatedTS;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getLdapGrpdn() {
		return ldapGrpdn;
	}

	public void setLdapGrpdn(String ldapGrpdn) {
		this.ldapGrpdn = ldapGrpdn;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public void setLdapServerId(String ldapServerId) {
		this.ldapServerId = ldapServerId;
	}

	public SpacesAutoAssignLDAPGrpInfo getLdapGrpInfo() {
		return ldapGrpInfo;
	}

	public void setLdapGrpInfo(SpacesAutoAssignLDAPGrpInfo ldapGrpInfo) {
		this.ldapGrpInfo = ldapGrpInfo;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public List<SpacesAutoAssignLanguage> getLanguages() {
		return languages;
	}

	public void setLanguages(List<SpacesAutoAssignLanguage> languages) {
		this.languages = languages;
	}

	public List<SpacesAutoAssignLicenseInfo> getLdapGrpLicenseInfo() {
		return ldapGrpLicenseInfo;
	}

	public void setLdapGrpLicenseInfo(List<SpacesAutoAssignLicenseInfo> ldapGrpLicenseInfo) {
		this.ldapGrpLicenseInfo = ldapGrpLicenseInfo;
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

	public long getUpdatedTS() {
		return updatedTS;
	}

	public void setUpdatedTS(long updatedTS) {
		this.updatedTS = updatedTS;
	}

	@Override
	public String toString() {
		// Chains the nested objects' toString, so the text grows with the number of languages and
		// licences.
		return "SpacesAutoAssignLDAPGrpLicenseInfo [" + "companyId=" + companyId + ", " + "ldapGrpdn=" + ldapGrpdn + ", " + "ldapServerId=" + ldapServerId + ", " + "ldapGrpInfo=" + ldapGrpInfo + ", " + "timezone=" + timezone + ", " + "languages=" + languages + ", " + "ldapGrpLicenseInfo=" + ldapGrpLicenseInfo + ", " + "status=" + status + ", " + "statusMessage=" + statusMessage + ", " + "updatedTS=" + updatedTS + "]";
	}
}
