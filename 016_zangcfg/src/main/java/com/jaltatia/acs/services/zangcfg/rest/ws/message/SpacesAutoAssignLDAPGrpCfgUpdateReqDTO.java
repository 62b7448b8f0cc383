/*
 * Mutable Serializable bean that Jackson reads and writes with snake_case keys for ldapgrp_dn,
 * ldapserver_id and status_message, and with the Java names for timezone, languages and status.
 * languages nests SpacesAutoAssignLanguageDTO entries, each a pair of code and language. No
 * inclusion rule is set, so null fields are still written out.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * The group part of an LDAP group update request of the Spaces auto-assign page: which group
 * (DN, LDAP server), its time zone and languages, and the status the page shows for it.
 */
public class SpacesAutoAssignLDAPGrpCfgUpdateReqDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field annotation renames the property, so the getter and setter of ldapGrpdn map to
	 * ldapgrp_dn.
	 */
	@JsonProperty("ldapgrp_dn")
	private String ldapGrpdn;

	@JsonProperty("ldapserver_id")
	private String ldapServerId;

	private String timezone;

	/**
	 * A null list is written as a JSON null rather than left out, and the setter stores the
	 * caller's list itself, not a copy.
	 */
	private List<SpacesAutoAssignLanguageDTO> languages;

	private String status;

	/**
	 * Maps to status_message in JSON; the getter and setter share this key through the field
	 * annotation.
	 */
	@JsonProperty("status_message")
	private String statusMessage;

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

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public List<SpacesAutoAssignLanguageDTO> getLanguages() {
		return languages;
	}

	public void setLanguages(List<SpacesAutoAssignLanguageDTO> languages) {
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
		return "SpacesAutoAssignLDAPGrpCfgUpdateReqDTO [ldapGrpdn=" + ldapGrpdn + ", ldapServerId=" + ldapServerId
				+ ", timezone=" + timezone + ", languages=" + languages + ", status=" + status + ", statusMessage="
				+ statusMessage + "]";
	}
}
