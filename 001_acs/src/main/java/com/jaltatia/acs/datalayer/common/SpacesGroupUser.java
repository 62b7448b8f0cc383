/*
 * Binds one e-mail to its company and to the LDAP group and server it came from; the four values
 * are set once in the constructor and only read afterwards.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A user (by e-mail) found in an LDAP group registered for Spaces auto-assign.
 */
public class SpacesGroupUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyId;
	private String groupDn;
	private String ldapServerId;
	private String email;

	/**
	 * Arguments are stored as passed, so groupDn keeps its original case and spacing; nothing here
	 * normalises the DN or the e-mail.
	 */
	public SpacesGroupUser(String companyId, String groupDn, String ldapServerId, String email) {
		this.companyId = companyId;
		this.groupDn = groupDn;
		this.ldapServerId = ldapServerId;
		this.email = email;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getGroupDn() {
		return groupDn;
	}

	public String getLdapServerId() {
		return ldapServerId;
	}

	public String getEmail() {
		return email;
	}

	@Override
	public String toString() {
		return "SpacesGroupUser [" + "companyId=" + companyId + ", " + "groupDn=" + groupDn + ", " + "ldapServerId=" + ldapServerId + ", " + "email=" + email + "]";
	}
}
