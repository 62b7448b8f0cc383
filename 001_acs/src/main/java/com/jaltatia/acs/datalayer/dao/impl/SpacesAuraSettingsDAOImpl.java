/*
 * Stores each company's Spaces Aura settings as serialized records in SpacesDataStore under four
 * kinds: current settings per user, a time-ordered log of changes, each user's latest change time,
 * and per-source sync state. Saving a change writes the log entry first and then the per-user
 * time, both under the same time UUID. Readers page through the log by passing the last UUID they
 * saw. Each source records how far it has got, and getMinResponseTimeUuid gives the oldest sent
 * marker across sources.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.datastax.driver.core.utils.UUIDs;
import com.jaltatia.acs.datalayer.common.SpacesAuraSettingsSource;
import com.jaltatia.acs.datalayer.common.SpacesUpdatedUserAuraSettings;
import com.jaltatia.acs.datalayer.common.SpacesUserAuraSettings;
import com.jaltatia.acs.datalayer.dao.SpacesAuraSettingsDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the Spaces users' Aura settings (records of table spaces_data). Changes are
 * keyed by the zero-padded time of their time UUID, so the key order is the time order.
 */
public class SpacesAuraSettingsDAOImpl implements SpacesAuraSettingsDAO {

	/**
	 * Kind names that partition the records in SpacesDataStore; records written under a kind are
	 * found only under that same name.
	 */
	private static final String MAIN = "aura_main";
	private static final String UPDATE = "aura_update";
	private static final String UPDATE_BY_USER = "aura_update_by_user";
	private static final String SOURCE = "aura_source";

	private final SpacesDataStore data;

	public SpacesAuraSettingsDAOImpl(SessionFactory sessionFactory) {
		data = new SpacesDataStore(sessionFactory);
	}

	/**
	 * Needs a time-based UUID, since UUID.timestamp throws UnsupportedOperationException for other
	 * versions. Padding to 20 digits makes string order follow time order: 987 gives
	 * "00000000000000000987/…", which sorts before 1000's "00000000000000001000/…", whereas
	 * unpadded "987" would sort after "1000". The UUID suffix keeps two changes with the same
	 * timestamp apart.
	 */
	private static String timeKey(UUID timeUuid) {
		return String.format("%020d/%s", timeUuid.timestamp(), timeUuid);
	}

	@Override
	public SpacesUserAuraSettings getSpacesAuraSettingsMain(String companyId, String spacesUserId) throws CEException {
		return data.get(MAIN, companyId, spacesUserId, SpacesUserAuraSettings.class);
	}

	@Override
	public void saveSpacesAuraSettingsMain(SpacesUserAuraSettings settings) throws CEException {
		data.put(MAIN, settings.getCompanyID(), settings.getSpacesUserID(), settings);
	}

	@Override
	public void deleteSpacesUserAuraSettingsMain(String companyId, String spacesUserId) throws CEException {
		data.delete(MAIN, companyId, spacesUserId);
	}

	@Override
	public List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyID(String companyId, int limit)
			throws CEException {
		return getSpacesUsersAuraSettingsByCompanyAndUserID(companyId, null, limit);
	}

	@Override
	public List<SpacesUserAuraSettings> getSpacesUsersAuraSettingsByCompanyAndUserID(String companyId,
			String lastUserId, int limit) throws CEException {
		List<SpacesUserAuraSettings> page = new ArrayList<SpacesUserAuraSettings>();
		// Reads every record of the company and filters in memory; records come in key order and
		// the key is the user ID, so the page holds the first limit users whose ID sorts strictly
		// after lastUserId. A limit of zero or less gives an empty list.
		for (SpacesUserAuraSettings settings : data.list(MAIN, companyId, SpacesUserAuraSettings.class)) {
			if (page.size() >= limit) {
				break;
			}
			if (lastUserId == null || settings.getSpacesUserID().compareTo(lastUserId) > 0) {
				page.add(settings);
			}
		}
		return page;
	}

	@Override
	public void saveUpdatedUserSettingsInfo(SpacesUpdatedUserAuraSettings settings) throws CEException {
		// A change that already carries a time UUID keeps it, so saving it again overwrites the
		// same log entry; otherwise a fresh one is made and set back on the object so the caller
		// learns its key.
		UUID time = settings.getUpdatedTimeUUID() == null ? UUIDs.timeBased() : settings.getUpdatedTimeUUID();
		settings.setUpdatedTimeUUID(time);
		data.put(UPDATE, settings.getCompanyID(), timeKey(time), settings);
		// Only the latest change time per user is kept; each save overwrites it.
		data.put(UPDATE_BY_USER, settings.getCompanyID(), settings.getSpacesUserID(), time);
	}

	@Override
	public List<SpacesUpdatedUserAuraSettings> getSpacesUsersAuraSettingsUpdatesByCompanyID(String companyId, int limit)
			throws CEException {
		return getUpdatedSpacesAuraSettingsByTimeUUID(companyId, null, limit);
	}

	@Override
	public List<SpacesUpdatedUserAuraSettings> getUpdatedSpacesAuraSettingsByTimeUUID(String companyId, UUID after,
			int limit) throws CEException {
		List<SpacesUpdatedUserAuraSettings> page = new ArrayList<SpacesUpdatedUserAuraSettings>();
		// Entries arrive in time-key order, so the page is the oldest limit changes strictly after
		// the given UUID; passing the last UUID of the previous page continues from there.
		for (SpacesUpdatedUserAuraSettings settings : data.list(UPDATE, companyId, SpacesUpdatedUserAuraSettings.class)) {
			if (page.size() >= limit) {
				break;
			}
			if (after == null || timeKey(settings.getUpdatedTimeUUID()).compareTo(timeKey(after)) > 0) {
				page.add(settings);
			}
		}
		return page;
	}

	@Override
	public List<UUID> getUpdateTableUuids(String companyId) throws CEException {
		List<UUID> uuids = new ArrayList<UUID>();
		for (SpacesUpdatedUserAuraSettings settings : data.list(UPDATE, companyId, SpacesUpdatedUserAuraSettings.class)) {
			uuids.add(settings.getUpdatedTimeUUID());
		}
		return uuids;
	}

	@Override
	public void deleteUpdateTableByUuid(String companyId, UUID updatedTimeUUID) throws CEException {
		data.delete(UPDATE, companyId, timeKey(updatedTimeUUID));
	}

	@Override
	public void deleteUpdateTableRow(String companyId, UUID updatedTimeUUID, String spacesUserId) throws CEException {
		// Read first so that the entry is removed only when it belongs to the given user; a
		// missing entry or another user's entry is left alone.
		SpacesUpdatedUserAuraSettings row = data.get(UPDATE, companyId, timeKey(updatedTimeUUID),
				SpacesUpdatedUserAuraSettings.class);
		if (row != null && spacesUserId.equals(row.getSpacesUserID())) {
			deleteUpdateTableByUuid(companyId, updatedTimeUUID);
		}
	}

	@Override
	public UUID getSpacesAuraUserUpdatedTime(String companyId, String spacesUserId) throws CEException {
		return data.get(UPDATE_BY_USER, companyId, spacesUserId, UUID.class);
	}

	@Override
	public void deleteUpdateByUserIdTableRow(String companyId, String spacesUserId) throws CEException {
		data.delete(UPDATE_BY_USER, companyId, spacesUserId);
	}

	@Override
	public List<SpacesAuraSettingsSource> getSpacesAuraSettingsSources() throws CEException {
		return data.listAll(SOURCE, SpacesAuraSettingsSource.class);
	}

	@Override
	public SpacesAuraSettingsSource getSpacesAuraSettingsSourceByID(String sourceName, String companyId)
			throws CEException {
		return data.get(SOURCE, companyId, sourceName, SpacesAuraSettingsSource.class);
	}

	@Override
	public void updateSpacesAuraSettingsSources(String sourceName, String companyId, UUID lastUpdatedTimeUUID, long now)
			throws CEException {
		// now goes only into a newly created record; an existing one changes only its last updated
		// UUID.
		SpacesAuraSettingsSource source = getSpacesAuraSettingsSourceByID(sourceName, companyId);
		if (source == null) {
			source = new SpacesAuraSettingsSource(sourceName, companyId, now, lastUpdatedTimeUUID, null);
		} else {
			source.setLastUpdatedTimeUUID(lastUpdatedTimeUUID);
		}
		data.put(SOURCE, companyId, sourceName, source);
	}

	@Override
	public void updateSpacesASSourceLastSentUUID(String sourceName, String companyId) throws CEException {
		SpacesAuraSettingsSource source = getSpacesAuraSettingsSourceByID(sourceName, companyId);
		if (source != null) {
			// The marker is a fresh time UUID of this moment; an unknown source is not created.
			source.setLastSentResponseUUID(UUIDs.timeBased());
			data.put(SOURCE, companyId, sourceName, source);
		}
	}

	@Override
	public UUID getMinResponseTimeUuid() throws CEException {
		UUID min = null;
		// Scans the sources of every company and compares UUID timestamps, skipping sources that
		// never sent; null when none has.
		for (SpacesAuraSettingsSource source : getSpacesAuraSettingsSources()) {
			UUID sent = source.getLastSentResponseUUID();
			if (sent != null && (min == null || sent.timestamp() < min.timestamp())) {
				min = sent;
			}
		}
		return min;
	}

	@Override
	public boolean isSpacesAuraConfigured() throws CEException {
		return !getSpacesAuraSettingsSources().isEmpty();
	}

	@Override
	public void deleteSpacesAuraInformation() throws CEException {
		// deleteKind clears each kind for every company, not just one.
		for (String kind : new String[] { MAIN, UPDATE, UPDATE_BY_USER, SOURCE }) {
			data.deleteKind(kind);
		}
	}
}
