/*
 * A mutable serializable bean for one registered group: identifying strings, the nested
 * SpacesAutoAssignLDAPGrpInfo, a time zone, a language list, and a status with its message. Every
 * field comes in through a setter without checks, so any field stays null until it is set.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.List;

/**
 * The configuration of an LDAP group registered for Spaces auto-assign: company, group DN, LDAP server, time zone, languages and status.
 */
public class SpacesAutoAssignLDAPGrpCfgDet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private String ldapGrpdn;
	private String ldapServerId;
	private String ldapServerType;
	/**
	 * SpacesAutoAssignLDAPGrpInfo implements Serializable, so this nested object does not stop the
	 * bean from serializing.
	 */
	private SpacesAutoAssignLDAPGrpInfo ldapGrpInfo;
	private String timezone;
	/**
	 * The setter keeps the caller's list itself, not a copy, so later changes to that list show
	 * here; serializing the bean also needs the list instance to be serializable.
	 */
	private List<SpacesAutoAssignLanguage> languages;
	private String status;
	private String statusMessage;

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

	public String getLdapServerType() {
		return ldapServerType;
	}

	public void setLdapServerType(String ldapServerType) {
		this.ldapServerType = ldapServerType;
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

	@Override
	public String toString() {
		// Includes the nested info and the languages through their own toString, so the output
		// shows every field.
		return "SpacesAutoAssignLDAPGrpCfgDet [" + "companyId=" + companyId + ", " + "ldapGrpdn=" + ldapGrpdn + ", " + "ldapServerId=" + ldapServerId + ", " + "ldapServerType=" + ldapServerType + ", " + "ldapGrpInfo=" + ldapGrpInfo + ", " + "timezone=" + timezone + ", " + "languages=" + languages + ", " + "status=" + status + ", " + "statusMessage=" + statusMessage + "]";
	}
}
