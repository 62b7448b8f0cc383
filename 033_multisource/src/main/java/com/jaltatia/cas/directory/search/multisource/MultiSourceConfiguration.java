/*
 * Keeps the directory configurations for a multi-source search in a map keyed by ID. The
 * constructor seeds the map with the auth directory's config, and addDirectoryConfig adds more.
 * MultiSourceSearchClient reads the IDs and configs back to build one directory service per entry.
 * getDirectoryConfigs can leave the auth config out.
 */
package com.jaltatia.cas.directory.search.multisource;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MultiSourceConfiguration {
    /**
     * The constructor's entry is keyed by its directory ID, but entries added later are keyed by
     * server ID; a repeated key replaces the earlier config.
     */
    private final Map<String, DirectoryConfig> directoryConfigs = new HashMap<String, DirectoryConfig>();
    private final DirectoryConfig authDirectoryConfig;

    public MultiSourceConfiguration(DirectoryConfig config) {
        if (config == null || CommonUtils.isStringNullOrEmpty(config.getDirectoryId()))
            throw new IllegalArgumentException("Invalid directory configuration " + config);

        directoryConfigs.put(config.getDirectoryId(), config);
        // The auth config also sits in the map, so it appears in getAvailableDirectoryIds and gets
        // its own service in the search client.
        this.authDirectoryConfig = config;
    }

    public void addDirectoryConfig(ServerConfigParams config) {
        if (config == null || CommonUtils.isStringNullOrEmpty(config.getServerId()))
            throw new IllegalArgumentException("Invalid directory configuration " + config);

        directoryConfigs.put(config.getServerId(), config.getDirectoryConfig());
    }

    public DirectoryConfig getConfigForDirectory(String directoryId) {
        return directoryConfigs.get(directoryId);
    }

    public DirectoryConfig getAuthDirectoryConfig() {
        return authDirectoryConfig;
    }

    public Set<String> getAvailableDirectoryIds() {
        // This is the map's live key view, not a copy, so later additions show up in it.
        return directoryConfigs.keySet();
    }

    public Set<DirectoryConfig> getDirectoryConfigs(boolean includeAuthConfig) {
        // The configs are copied into a new set, so configs that are equal collapse to one and the
        // removal below leaves the map untouched.
        Set<DirectoryConfig> searchDirectoryConfigs = new HashSet<>(directoryConfigs.values());
        if (!includeAuthConfig)
            searchDirectoryConfigs.remove(authDirectoryConfig);
        return searchDirectoryConfigs;
    }

    @Override
    public String toString() {
        return "MultiSourceConfiguration [directoryConfigs=" + directoryConfigs + ", authDirectoryConfig="
                + authDirectoryConfig + "]";
    }

}
