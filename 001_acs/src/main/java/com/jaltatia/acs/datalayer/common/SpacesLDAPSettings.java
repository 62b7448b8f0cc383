/*
 * Wraps a single uid string as a serializable bean, built either empty and filled by setUid or
 * directly with the value.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The LDAP part of a user's Spaces settings: the value of the user's LDAP UID attribute.
 */
public class SpacesLDAPSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;

	public SpacesLDAPSettings() {
	}

	public SpacesLDAPSettings(String uid) {
		this.uid = uid;
	}

	/**
	 * Fixes the JSON property name to uid, whatever the getter is called.
	 */
	@JsonProperty("uid")
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "SpacesLDAPSettings [uid=" + uid + "]";
	}
}
