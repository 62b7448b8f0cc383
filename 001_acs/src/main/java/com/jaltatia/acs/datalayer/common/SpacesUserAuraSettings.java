/*
 * Holds one user's settings together with a hash string, all set once by the constructor and read
 * through getters.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A row of the Aura settings main table: a Spaces user's current settings and their hash.
 */
public class SpacesUserAuraSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyID;
	private String spacesUserID;
	private String emailAddress;
	private SpacesUserSettings settings;
	/**
	 * Stored as given; this class neither computes it nor checks it against settings.
	 */
	private String hash;

	/**
	 * Leaves every field null; with no setters, such an instance stays empty.
	 */
	public SpacesUserAuraSettings() {
	}

	public SpacesUserAuraSettings(String companyID, String spacesUserID, String emailAddress,
			SpacesUserSettings settings, String hash) {
		this.companyID = companyID;
		this.spacesUserID = spacesUserID;
		this.emailAddress = emailAddress;
		this.settings = settings;
		this.hash = hash;
	}

	public String getCompanyID() {
		return companyID;
	}

	public String getSpacesUserID() {
		return spacesUserID;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public SpacesUserSettings getSettings() {
		return settings;
	}

	public String getHash() {
		return hash;
	}

	@Override
	public String toString() {
		// Omits the e-mail and settings, printing only the ids and the hash.
		return "SpacesUserAuraSettings [companyID=" + companyID + ", spacesUserID=" + spacesUserID + ", hash=" + hash + "]";
	}
}
