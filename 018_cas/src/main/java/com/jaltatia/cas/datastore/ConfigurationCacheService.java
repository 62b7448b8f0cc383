/*
 * Serves the single sign-on settings through its own TimedValueCache in front of a
 * ConfigurationStore. Its entries are therefore separate from those of ConfigurationCache,
 * although both read the same time to live property. Every getter goes through the private get,
 * which turns a store failure into a CASConfigurationException.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * The Spaces single sign-on settings of the configuration store, kept for
 * {@value ConfigurationCache#DEFAULT_TIME_TO_LIVE_MS} ms after each read.
 */
public class ConfigurationCacheService {

    private final ConfigurationStore store;
    private final TimedValueCache cache = new TimedValueCache(
            Long.getLong("com.jaltatia.cas.configuration.cache.ttlMs", ConfigurationCache.DEFAULT_TIME_TO_LIVE_MS));

    public ConfigurationCacheService(ConfigurationStore store) {
        this.store = store;
    }

    public boolean getSSOEnabled() throws CASConfigurationException {
        // The Boolean type argument lets the cached value unbox to the primitive result.
        return this.<Boolean>get("ssoEnabled", store::getSSOEnabled);
    }

    public String getSSOSpacesAddress() throws CASConfigurationException {
        return get("ssoSpacesAddress", store::getSSOSpacesAddress);
    }

    public List<String> getSSOSpacesAllowedAudience() throws CASConfigurationException {
        return get("ssoSpacesAllowedAudience", store::getSSOSpacesAllowedAudience);
    }

    public List<String> getSSOAllowedDomains() throws CASConfigurationException {
        return get("ssoAllowedDomains", store::getSSOAllowedDomains);
    }

    private <T> T get(String name, TimedValueCache.Loader<T> loader) throws CASConfigurationException {
        try {
            return cache.get(name, loader);
        } catch (CommonDataStoreException e) {
            // The message names the setting key so the failing setting is visible, and the
            // original exception is kept as the cause.
            throw new CASConfigurationException("Unable to read " + name + " from the configuration store", e);
        }
    }
}
