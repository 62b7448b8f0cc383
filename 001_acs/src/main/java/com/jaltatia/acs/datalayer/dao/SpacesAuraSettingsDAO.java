/*
 * Three groups of tables work together. The main table holds each user's current Aura settings.
 * The update table logs each change under a time UUID per company, with a per-user pointer to the
 * latest change. The sources table records when each source last asked and was answered. A reader
 * pages through a company's changes by passing the last time UUID it saw. getMinResponseTimeUuid,
 * getUpdateTableUuids and deleteUpdateTableByUuid together allow old changes to be trimmed.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.List;
import java.util.UUID;

import com.jaltatia.acs.datalayer.common.SpacesAuraSettingsSource;
import com.jaltatia.acs.datalayer.common.SpacesUpdatedUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserAuraSettings;
import com.jaltatia.acs.exceptions.CEException;

/**
 * Aura settings of the Spaces users: the current settings of each user (main table), the changes
 * in time order (update table, plus the time of each user's last change) and the sources reading
 * them.
 */
public interface SpacesAuraSettingsDAO {

	/**
	 * Reads the main table row for this company and user; the two paging methods below read the
	 * same table.
	 */
	SpacesUserAuraSettings getSpacesAuraSettingsMain(String companyId, String spacesUserId) throws CEException;

	/**
	 * Writes a main table row; the company and user ids come from the settings object, as there
	 * are no other parameters.
	 */
	void saveSpacesAuraSettingsMain(SpacesUserAuraSettings settings) throws CEException;

	/**
	 * Removes only the main table row. The user's change rows and last-change pointer have their
	 * own deletes below.
	 */
	void deleteSpacesUserAuraSettingsMain(String companyId, String spacesUserId) throws CEException;

	/** The first users of the company in user id order. */
	List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyID(String companyId, int limit) throws CEException;

	/** The users of the company after the given user id, in user id order. */
	List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyAndUserID(String companyId, String lastUserId,
			int limit) throws CEException;

	/** Stores the change under a new time UUID, also as the user's last change. */
	void saveUpdatedUserSettingsInfo(SpacesUpdatedUserAuraSettings settings) throws CEException;

	/** The first changes of the company in time order. */
	List<SpacesUpdatedUserAuraSettings> getSpacesUsersAuraSettingsUpdatesByCompanyID(String companyId, int limit)
			throws CEException;

	/** The changes of the company made after the given time UUID, in time order. */
	List<SpacesUpdatedUserAuraSettings> getUpdatedSpacesAuraSettingsByTimeUUID(String companyId, UUID after, int limit)
			throws CEException;

	/**
	 * Every change time UUID of the company; each one can be passed to deleteUpdateTableByUuid.
	 */
	List<UUID> getUpdateTableUuids(String companyId) throws CEException;

	/**
	 * Deletes every change stored under the time UUID, whereas deleteUpdateTableRow removes one
	 * user's change.
	 */
	void deleteUpdateTableByUuid(String companyId, UUID updatedTimeUUID) throws CEException;

	/**
	 * Removes one user's change under the time UUID and leaves the other users' changes at that
	 * UUID.
	 */
	void deleteUpdateTableRow(String companyId, UUID updatedTimeUUID, String spacesUserId) throws CEException;

	/** Time UUID of the user's last change, or null. */
	UUID getSpacesAuraUserUpdatedTime(String companyId, String spacesUserId) throws CEException;

	/**
	 * Clears the last-change pointer that getSpacesAuraUserUpdatedTime reads; the change rows
	 * stay.
	 */
	void deleteUpdateByUserIdTableRow(String companyId, String spacesUserId) throws CEException;

	/**
	 * Takes no company id, so it returns the sources of every company.
	 */
	List<SpacesAuraSettingsSource> getSpacesAuraSettingsSources() throws CEException;

	/**
	 * A source is identified by its name together with the company id.
	 */
	SpacesAuraSettingsSource getSpacesAuraSettingsSourceByID(String sourceName, String companyId) throws CEException;

	/** Records a request of the source (created on its first request). */
	void updateSpacesAuraSettingsSources(String sourceName, String companyId, UUID lastUpdatedTimeUUID, long now)
			throws CEException;

	/** Marks now as the time of the last response sent to the source. */
	void updateSpacesASSourceLastSentUUID(String sourceName, String companyId) throws CEException;

	/** The oldest last-response time UUID of the sources, or null when none was sent a response. */
	UUID getMinResponseTimeUuid() throws CEException;

	/** True when some source has read Aura settings. */
	boolean isSpacesAuraConfigured() throws CEException;

	/** Removes all Aura settings, changes and sources. */
	void deleteSpacesAuraInformation() throws CEException;
}
