/*
 * Serves as a Jackson-mapped bean: the no-argument constructor and setters let JSON be read into
 * it, unknown JSON properties are skipped rather than failing, and the three-argument constructor
 * builds one directly in code.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An e-mail address of a Spaces user as ACS keeps it: the address, the address it replaces (when
 * changed) and whether it is the primary one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesEmailAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String email;
	private String oldEmail;
	private boolean primary;

	/**
	 * Needed by Jackson, which creates the object empty and then fills it through the setters.
	 */
	public SpacesEmailAddress() {
	}

	/**
	 * Takes the values as given; nothing here checks that only one address per user is marked
	 * primary.
	 */
	public SpacesEmailAddress(String email, String oldEmail, boolean primary) {
		this.email = email;
		this.oldEmail = oldEmail;
		this.primary = primary;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOldEmail() {
		return oldEmail;
	}

	public void setOldEmail(String oldEmail) {
		this.oldEmail = oldEmail;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	@Override
	public String toString() {
		return "SpacesEmailAddress [email=" + email + ", oldEmail=" + oldEmail + ", primary=" + primary + "]";
	}
}
