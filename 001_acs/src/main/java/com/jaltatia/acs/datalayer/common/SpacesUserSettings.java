/*
 * A Serializable pair of LDAP and Aura settings. Jackson maps it to the JSON keys "ldap" and
 * "aura" through the annotated accessors, so renaming the Java fields does not change the JSON.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings of a Spaces user: its LDAP id and its Aura settings.
 */
public class SpacesUserSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private SpacesLDAPSettings ldapSettings;
	private SpacesAuraSettings auraSettings;

	/**
	 * Jackson needs this no-argument constructor to build an instance before it calls the setters.
	 * A part missing from the JSON stays null.
	 */
	public SpacesUserSettings() {
	}

	public SpacesUserSettings(SpacesLDAPSettings ldapSettings, SpacesAuraSettings auraSettings) {
		this.ldapSettings = ldapSettings;
		this.auraSettings = auraSettings;
	}

	@JsonProperty("ldap")
	public SpacesLDAPSettings getLdapSettings() {
		return ldapSettings;
	}

	@JsonProperty("ldap")
	public void setLdapSettings(SpacesLDAPSettings ldapSettings) {
		this.ldapSettings = ldapSettings;
	}

	@JsonProperty("aura")
	public SpacesAuraSettings getAuraSettings() {
		return auraSettings;
	}

	@JsonProperty("aura")
	public void setAuraSettings(SpacesAuraSettings auraSettings) {
		this.auraSettings = auraSettings;
	}

	@Override
	public String toString() {
		return "SpacesUserSettings [ldap=" + ldapSettings + ", aura=" + auraSettings + "]";
	}
}
