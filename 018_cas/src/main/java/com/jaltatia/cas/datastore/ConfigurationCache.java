/*
 * Serves frequently read configuration values from a TimedValueCache, which loads each one from
 * the wrapped ConfigurationStore through a method reference. Each getter passes its own key name
 * and loader, so entries are kept apart by that name, within this instance only. Store failures
 * reach the caller as CommonDataStoreException, except for the deployment type, which falls back
 * to false.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.directory.DirectoryConfig;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * Settings of the configuration store that are read on every request, kept for
 * {@value #DEFAULT_TIME_TO_LIVE_MS} ms (system property
 * {@code com.jaltatia.cas.configuration.cache.ttlMs}) after each read.
 */
public class ConfigurationCache {

    /**
     * Used when the system property is missing or not a number, as Long.getLong does.
     */
    public static final long DEFAULT_TIME_TO_LIVE_MS = 30000L;

    /** Deployment type value of an over-the-top deployment. */
    static final String OTT_DEPLOYMENT = "OTT";

    private final ConfigurationStore store;
    /**
     * The time to live is read once, when this object is built, so changing the system property
     * later has no effect on it.
     */
    private final TimedValueCache cache =
            new TimedValueCache(Long.getLong("com.jaltatia.cas.configuration.cache.ttlMs", DEFAULT_TIME_TO_LIVE_MS));

    public ConfigurationCache(ConfigurationStore store) {
        this.store = store;
    }

    public String getRestFrontendScheme() throws CommonDataStoreException {
        return cache.get("restFrontendScheme", store::getRestFrontendScheme);
    }

    public String getRestFrontendHost() throws CommonDataStoreException {
        return cache.get("restFrontendHost", store::getRestFrontendHost);
    }

    public int getRestFrontendPort() throws CommonDataStoreException {
        // The explicit Integer type argument makes get return Integer, which is then unboxed to
        // the int result.
        return cache.<Integer>get("restFrontendPort", store::getRestFrontendPort);
    }

    public DirectoryConfig getDirectoryConfig() throws CommonDataStoreException {
        return cache.get("directoryConfig", store::getDirectoryConfig);
    }

    public List<ServerConfigParams> getAuthServerConfigList() throws CommonDataStoreException {
        return cache.get("authServerConfigList", store::getAuthServerConfiguration);
    }

    /** Admin session timeout in minutes. */
    public int getAdminSessionTimeout() throws CommonDataStoreException {
        return cache.<Integer>get("adminSessionTimeout", store::getAdminHttpSessionTimeout);
    }

    /** Application session timeout in minutes. */
    public int getApplicationSessionTimeout() throws CommonDataStoreException {
        return cache.<Integer>get("applicationSessionTimeout", store::getAppHttpSessionTimeout);
    }

    public int getMaxConcurrentSessions() throws CommonDataStoreException {
        return cache.<Integer>get("maxConcurrentSessions", store::getMaxConcurrentSessions);
    }

    public int getConcurrentSessionsPerUser() throws CommonDataStoreException {
        return cache.<Integer>get("concurrentSessionsPerUser", store::getConcurrentSessionsPerUser);
    }

    /** Whether the deployment type is OTT; false when the type cannot be read. */
    public boolean isOTTDeployment() {
        try {
            // equalsIgnoreCase matches ott in any letter case, and the empty string that the store
            // returns for an unset type gives false.
            return OTT_DEPLOYMENT.equalsIgnoreCase(cache.get("deploymentType", store::getDeploymentType));
        } catch (CommonDataStoreException e) {
            // A read failure gives false, so callers of this method never handle a checked
            // exception.
            return false;
        }
    }
}
