/*
 * Extends the group configuration object with a list of license entries, read and written under
 * the JSON name licenses. One JSON object therefore carries the inherited group settings and their
 * licenses together.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * This class represents license details along with LDAP Group Configuration details
 * 
 */
public class SpacesAutoAssignLDAPGrpLicenseInfoDTO extends SpacesAutoAssignLDAPGrpCfgDetDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("licenses")
	private List<SpacesAutoAssignLicenseInfoDTO> ldapGrpLicenseInfo;

	public List<SpacesAutoAssignLicenseInfoDTO> getLdapGrpLicenseInfo() {
		return Collections.unmodifiableList(ldapGrpLicenseInfo);
	}

	/**
	 * The field holds a read-only view of the given list, and a null argument throws
	 * NullPointerException.
	 */
	public void setLdapGrpLicenseInfo(List<SpacesAutoAssignLicenseInfoDTO> ldapGrpLicenseInfo) {
		this.ldapGrpLicenseInfo = Collections.unmodifiableList(ldapGrpLicenseInfo);
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignLDAPGrpLicenseInfoDTO [ldapGrpLicenseInfo=" + ldapGrpLicenseInfo + "]";
	}
}
