/*
 * A serializable bean for one reading source: name, company and creation time are set only by the
 * full constructor, while the two UUIDs have setters and move forward as requests and responses
 * pass. The no-argument constructor leaves every field null or 0.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * A source (client) reading Aura settings of a company's users: when it was first seen, the last
 * updated-time UUID it asked from and the time UUID of the last response sent to it.
 */
public class SpacesAuraSettingsSource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sourceName;
	private String companyID;
	private long createdTimestamp;
	private UUID lastUpdatedTimeUUID;
	private UUID lastSentResponseUUID;

	public SpacesAuraSettingsSource() {
	}

	/**
	 * Stores all five values as given, without checks, so any of the object arguments may be null.
	 */
	public SpacesAuraSettingsSource(String sourceName, String companyID, long createdTimestamp,
			UUID lastUpdatedTimeUUID, UUID lastSentResponseUUID) {
		this.sourceName = sourceName;
		this.companyID = companyID;
		this.createdTimestamp = createdTimestamp;
		this.lastUpdatedTimeUUID = lastUpdatedTimeUUID;
		this.lastSentResponseUUID = lastSentResponseUUID;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getCompanyID() {
		return companyID;
	}

	public long getCreatedTimestamp() {
		return createdTimestamp;
	}

	public UUID getLastUpdatedTimeUUID() {
		return lastUpdatedTimeUUID;
	}

	public UUID getLastSentResponseUUID() {
		return lastSentResponseUUID;
	}

	public void setLastUpdatedTimeUUID(UUID lastUpdatedTimeUUID) {
		this.lastUpdatedTimeUUID = lastUpdatedTimeUUID;
	}

	public void setLastSentResponseUUID(UUID lastSentResponseUUID) {
		this.lastSentResponseUUID = lastSentResponseUUID;
	}

	@Override
	public String toString() {
		// Leaves out lastUpdatedTimeUUID, so logs show only the last sent response UUID.
		return "SpacesAuraSettingsSource [sourceName=" + sourceName + ", companyID=" + companyID + ", createdTimestamp="
				+ createdTimestamp + ", lastSentResponseUUID=" + lastSentResponseUUID + "]";
	}
}
