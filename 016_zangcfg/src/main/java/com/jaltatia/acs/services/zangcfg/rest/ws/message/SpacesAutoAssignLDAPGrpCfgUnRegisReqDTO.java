/*
 * Mutable Serializable bean whose DN and server id map to the JSON keys ldapgrp_dn and
 * ldapserver_id, while status keeps its Java name as its key.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One LDAP group to unregister from Spaces auto-assign: its DN, LDAP server and current status.
 */
public class SpacesAutoAssignLDAPGrpCfgUnRegisReqDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The annotation sits on the field and renames the whole property, so getLdapGrpdn and
	 * setLdapGrpdn read and write the ldapgrp_dn key instead of ldapGrpdn.
	 */
	@JsonProperty("ldapgrp_dn")
	private String ldapGrpdn;

	@JsonProperty("ldapserver_id")
	private String ldapServerId;

	/**
	 * A free string; this class does not check it against any fixed set of values.
	 */
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignLDAPGrpCfgUnRegisReqDTO [ldapGrpdn=" + ldapGrpdn + ", ldapServerId=" + ldapServerId
				+ ", status=" + status + "]";
	}
}
