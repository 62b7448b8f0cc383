/*
 * Adds a licenses list to the group update request inherited from
 * SpacesAutoAssignLDAPGrpCfgUpdateReqDTO, so one update body carries both the group fields and the
 * license entries.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * This class represents information entered during LDAP Group update
 * 
 */
public class SpacesAutoAssignLDAPGrpUpdateReqDTO extends SpacesAutoAssignLDAPGrpCfgUpdateReqDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@JsonProperty("licenses")
	private List<SpacesAutoAssignLicenseInfoDTO> ldapGrpLicenseInfo;

	/**
	 * Returns a read-only view, and it throws NullPointerException unless the setter was first
	 * given a non-null list.
	 */
	public List<SpacesAutoAssignLicenseInfoDTO> getLdapGrpLicenseInfo() {
		return Collections.unmodifiableList(ldapGrpLicenseInfo);
	}

	public void setLdapGrpLicenseInfo(List<SpacesAutoAssignLicenseInfoDTO> ldapGrpLicenseInfo) {
		this.ldapGrpLicenseInfo = Collections.unmodifiableList(ldapGrpLicenseInfo);
	}

	@Override
	public String toString() {
		return "SpacesAutoAssignLDAPGrpUpdateReqDTO [ldapGrpLicenseInfo=" + ldapGrpLicenseInfo + "]";
	}

}
