/*
 * Supplies the directory configuration by asking the configuration store for its multi-directory
 * entry.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The directories as configured now, read from the configuration store on each call.
 */
public class DatastoreMultiSourceConfigurationProvider implements MultiSourceConfigurationProvider {

    private final ConfigurationStore configurationStore;

    public DatastoreMultiSourceConfigurationProvider(ConfigurationStore configurationStore) {
        this.configurationStore = configurationStore;
    }

    @Override
    public MultiSourceConfiguration getMultiSourceConfiguration() throws CommonDataStoreException {
        // Nothing is cached here: every call reads the store again, so the next call sees any
        // configuration change, and a store failure reaches the caller as
        // CommonDataStoreException.
        return configurationStore.getMultiDirConfig();
    }
}
