/*
 * Three strings set once in the constructor and read through getters; with no setters, an instance
 * cannot change after it is built.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * LDAP details of an auto-assign group: common name, name and timestamp.
 */
public class SpacesAutoAssignLDAPGrpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ldapGrpcn;
	private String ldapGrpName;
	private String ldapGrpTimestamp;

	/**
	 * Takes the values as given, nulls included; ldapGrpTimestamp is kept as text and never parsed
	 * here.
	 */
	public SpacesAutoAssignLDAPGrpInfo(String ldapGrpcn, String ldapGrpName, String ldapGrpTimestamp) {
		this.ldapGrpcn = ldapGrpcn;
		this.ldapGrpName = ldapGrpName;
		this.ldapGrpTimestamp = ldapGrpTimestamp;
	}

	public String getLdapGrpcn() {
		return ldapGrpcn;
	}

	public String getLdapGrpName() {
		return ldapGrpName;
	}

	public String getLdapGrpTimestamp() {
		return ldapGrpTimestamp;
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignLDAPGrpInfo [" + "ldapGrpcn=" + ldapGrpcn + ", " + "ldapGrpName=" + ldapGrpName + ", " + "ldapGrpTimestamp=" + ldapGrpTimestamp + "]";
	}
}
