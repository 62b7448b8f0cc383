package com.jaltatia.cas.usersync;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the users in sync from their directories.
 */
public interface DirectoryHandler {

    /**
     * Per directory id, the LDAP attributes a user must have to stay in sync; empty when no
     * directory has attribute mappings.
     */
    Map<String, Set<String>> getMandatoryAttrsMap() throws DataStoreException;

    /** The ids of the directories users are synced from. */
    Set<String> getAvailableDirectoryIds();

    /**
     * The users that changed in their directory since the last sync, with their current
     * attributes; a user gone from its directory, or no longer active, comes back with no
     * attributes.
     */
    List<UserSyncDataObject> getUserUpdatesFromDirectories(List<UserSyncDataObject> users, long lastSyncTime,
            long currentSyncTime) throws DirectoryException, DataStoreException;
}
