/*
 * Records one settings change with both the previous and the current SpacesUserSettings, so a
 * reader can compare them; every field but the time UUID is fixed once built, and the UUID is set
 * later through its setter.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * A change of a user's Aura settings (ADDED, UPDATED or DELETED) kept for the sources that read
 * changes, with the old and the new settings; the time UUID is given when stored.
 */
public class SpacesUpdatedUserAuraSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private String companyID;
	/**
	 * Null after the no-argument constructor until setUpdatedTimeUUID is called.
	 */
	private UUID updatedTimeUUID;
	private String spacesUserID;
	private String emailAddress;
	private SpacesUserSettings settingsOld;
	private SpacesUserSettings settings;
	/**
	 * A plain string; this class does not check its value.
	 */
	private String status;

	/**
	 * Leaves every field null.
	 */
	public SpacesUpdatedUserAuraSettings() {
	}

	public SpacesUpdatedUserAuraSettings(String companyID, UUID updatedTimeUUID, String spacesUserID,
			String emailAddress, SpacesUserSettings settingsOld, SpacesUserSettings settings, String status) {
		this.companyID = companyID;
		this.updatedTimeUUID = updatedTimeUUID;
		this.spacesUserID = spacesUserID;
		this.emailAddress = emailAddress;
		this.settingsOld = settingsOld;
		this.settings = settings;
		this.status = status;
	}

	public String getCompanyID() {
		return companyID;
	}

	public UUID getUpdatedTimeUUID() {
		return updatedTimeUUID;
	}

	public void setUpdatedTimeUUID(UUID updatedTimeUUID) {
		this.updatedTimeUUID = updatedTimeUUID;
	}

	public String getSpacesUserID() {
		return spacesUserID;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public SpacesUserSettings getSettingsOld() {
		return settingsOld;
	}

	public SpacesUserSettings getSettings() {
		return settings;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public String toString() {
		// Leaves out the e-mail and both settings objects, so logs show only the ids, time and
		// status.
		return "SpacesUpdatedUserAuraSettings [companyID=" + companyID + ", updatedTimeUUID=" + updatedTimeUUID
				+ ", spacesUserID=" + spacesUserID + ", status=" + status + "]";
	}
}
