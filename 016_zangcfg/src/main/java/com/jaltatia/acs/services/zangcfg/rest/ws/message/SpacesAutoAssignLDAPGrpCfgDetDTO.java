/*
 * Carries one LDAP group's auto-assign configuration between JSON and Java: the company, the group
 * DN, the LDAP server id and type, nested group info, a timezone, languages, and a status with its
 * message. Jackson builds it with the no-argument constructor and fills it through the setters.
 * The snake_case names come from @JsonProperty, while timezone, languages and status keep their
 * field names. The languages list is wrapped read-only on both set and get, so callers cannot
 * change it through this object. The license-info variant in this package extends it.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * This class represents Spaces AutoAssign LDAP Group Configuration details
 * 
 */
public class SpacesAutoAssignLDAPGrpCfgDetDTO implements Serializable {

	/**
	 * A fixed version id keeps Java serialization of this class and its subclass matching across
	 * builds, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("company_id")
	private String companyId;
	
	@JsonProperty("ldapgrp_dn")
	private String ldapGrpdn;
	
	@JsonProperty("ldapserver_id")
	private String ldapServerId;
	
	@JsonProperty("ldapserver_type")
	private String ldapServerType;
	
	@JsonProperty("ldapgrpinfo")
	private SpacesAutoAssignLDAPGrpInfoDTO ldapGrpInfo;
	
	private String timezone;
	
	private List<SpacesAutoAssignLanguageDTO> languages;
	
	private String status;
	
	@JsonProperty("status_message")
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

	public SpacesAutoAssignLDAPGrpInfoDTO getLdapGrpInfo() {
		return ldapGrpInfo;
	}

	public void setLdapGrpInfo(SpacesAutoAssignLDAPGrpInfoDTO ldapGrpInfo) {
		this.ldapGrpInfo = ldapGrpInfo;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/**
	 * Setting requires a non-null list, and so does reading: setLanguages must have been given one
	 * first, because Collections.unmodifiableList throws NullPointerException on null.
	 */
	public List<SpacesAutoAssignLanguageDTO> getLanguages() {
		return Collections.unmodifiableList(languages);
	}

	public void setLanguages(List<SpacesAutoAssignLanguageDTO> languages) {
		this.languages = Collections.unmodifiableList(languages);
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
		return "SpacesAutoAssignLDAPGrpCfgDetDTO [companyId=" + companyId + ", ldapGrpdn=" + ldapGrpdn
				+ ", ldapServerId=" + ldapServerId + ", ldapServerType=" + ldapServerType + ", ldapGrpInfo="
				+ ldapGrpInfo + ", timezone=" + timezone + ", languages=" + languages + ", status=" + status
				+ ", statusMessage=" + statusMessage + "]";
	}
}
