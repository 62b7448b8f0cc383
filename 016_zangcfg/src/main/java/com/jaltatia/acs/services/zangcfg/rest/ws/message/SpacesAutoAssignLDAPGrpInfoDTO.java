/*
 * Holds the descriptive data of one LDAP group: its CN, its name and a timestamp kept as text. It
 * sits under ldapgrpinfo in the group configuration object.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class represents LDAP Group information details
 * 
 */
public class SpacesAutoAssignLDAPGrpInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("ldapgrp_cn")
	private String ldapGrpcn;
	
	@JsonProperty("ldapgrp_name")
	private String ldapGrpName;
	
	/**
	 * The timestamp is held as a plain string, so nothing here parses it or handles time zones.
	 */
	@JsonProperty("ldapgrp_timestamp")
	private String ldapGrpTimestamp;

	/**
	 * Jackson needs this no-argument constructor to create the object before it fills the
	 * annotated fields. The three-argument constructor sets all fields at once for code that
	 * builds the object directly.
	 */
	public SpacesAutoAssignLDAPGrpInfoDTO() {
	}

	public SpacesAutoAssignLDAPGrpInfoDTO(String ldapGrpcn, String ldapGrpName, String ldapGrpTimestamp) {
		super();
		this.ldapGrpcn = ldapGrpcn;
		this.ldapGrpName = ldapGrpName;
		this.ldapGrpTimestamp = ldapGrpTimestamp;
	}

	public String getLdapGrpcn() {
		return ldapGrpcn;
	}

	public void setLdapGrpcn(String ldapGrpcn) {
		this.ldapGrpcn = ldapGrpcn;
	}

	public String getLdapGrpName() {
		return ldapGrpName;
	}

	public void setLdapGrpName(String ldapGrpName) {
		this.ldapGrpName = ldapGrpName;
	}

	public String getLdapGrpTimestamp() {
		return ldapGrpTimestamp;
	}

	public void setLdapGrpTimestamp(String ldapGrpTimestamp) {
		this.ldapGrpTimestamp = ldapGrpTimestamp;
	}
	
	@Override
	public String toString() {
		return "SpacesAutoAssignLDAPGrpInfoDTO [ldapGrpcn=" + ldapGrpcn + ", ldapGrpName=" + ldapGrpName
				+ ", ldapGrpTimestamp=" + ldapGrpTimestamp + "]";
	}
}
