/*
 * Hands out content store accessors, building each one lazily through the subclass's
 * initializeContentStoreForTenant and caching it. There is one default accessor. There is also one
 * accessor per tenant whose configured storage type is "alternate", looked up through the
 * configuration store on every tenant call. Every other tenant, and the empty tenant id, gets the
 * default accessor. All methods that touch the cache are synchronized on the factory, so
 * concurrent callers never build two accessors for the same key.
 */
package com.jaltatia.cas.contentstore;

import com.jaltatia.cas.common.ContentStore;
import com.jaltatia.cas.common.TenantInfo;
import com.jaltatia.cas.contentstore.common.ContentStoreException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.interfaces.CommonContentStoreAccessor;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used for creating ContentStoreAccessor objects.
 */
public abstract class ContentStoreAccessorFactory {
    /**
     * Fetched from the configuration store only on the first default initialization, and only
     * while still null.
     */
    private ContentStore.ContentStoreType contentStorageType;
    /**
     * Keyed by tenant id. After any default lookup it also holds the default accessor under
     * DEFAULT_ACCESSOR.
     */
    private final Map<String, CommonContentStoreAccessor> contentStoreAccessors = new HashMap<String, CommonContentStoreAccessor>();
    protected static final String DEFAULT_ACCESSOR = "default";
    private CommonContentStoreAccessor defaultContentStoreAccessor;
    private final ConfigurationStore systemConfigurationStore;

    /**
     * This constructor initializes the factory with its configuration store.
     * 
     * @param configurationStore
     */
    public ContentStoreAccessorFactory(ConfigurationStore configurationStore) {
        systemConfigurationStore = configurationStore;
    }

    /**
     * Method to return the singleton contentStoreAccessor for the service.
     * 
     */
    public synchronized CommonContentStoreAccessor getContentStoreAccessor() throws ContentStoreException {
        /*
         * check whether content access has already been initialized. If it has not, initialize
         * query the default media storage type defined in the configuration (Cassandra) store
         */
        if (!isMediaAccessorInitialized()) {
            initializeMediaAccessor();
        }
        // Re-put on every call so the map entry tracks the default accessor. Because of this
        // entry, an alternate tenant whose id is "default" receives the default accessor once it
        // exists.
        contentStoreAccessors.put(DEFAULT_ACCESSOR, defaultContentStoreAccessor);
        return defaultContentStoreAccessor;
    }

    /**
     * Method to return the contentStoreAccessor for the tenant specified by the @param.
     * 
     */
    public synchronized CommonContentStoreAccessor getContentStoreAccessor(String tenantId) throws ContentStoreException {
        // A null id is not accepted, since calling isEmpty on it throws NullPointerException.
        if (tenantId.isEmpty()) {
            return getContentStoreAccessor();
        } else {
            TenantInfo tenantInfo;

            try {
                // The tenant record is read on every call, even when its accessor is already
                // cached.
                tenantInfo = systemConfigurationStore.getTenantInfo(tenantId);
            } catch (CommonDataStoreException e){
                throw new ContentStoreException(e);
            }
            // The match is exact and case-sensitive; any other storage type falls through to the
            // default accessor.
            if (tenantInfo.getStorageType().contentEquals("alternate")) {
                if (!isMediaAccessorInitialized(tenantId)) {
                    initializeMediaAccessor(tenantId);
                }
                return contentStoreAccessors.get(tenantId);
            } else {
                // the default accessor may not have been created yet
                return getContentStoreAccessor();
            }
        }
    }

    /**
     * This method verifies whether an MediaAccessor has been initialized. Since the
     * contentStoreAccessor is a singleton within the context of this class, verification of
     * initialization is accomplished by simply checking whether the variable is null.
     * 
     * @return a boolean indicating whether a MediaAccessor has been initialized or not.
     */
    private synchronized boolean isMediaAccessorInitialized() {
        return defaultContentStoreAccessor != null;
    }

    private synchronized boolean isMediaAccessorInitialized(String tenantId) {
        return contentStoreAccessors.containsKey(tenantId);
    }

    /**
     * This method initializes a singleton for providing content store access. It queries the
     * default content store type defined in the configuration store and instantiates the
     * appropriate object for content store access.
     * 
     * @throws ContentStoreException
     */
    private synchronized void initializeMediaAccessor() throws ContentStoreException {
        // Rechecked here so that only the first caller creates the accessor.
        if (defaultContentStoreAccessor == null) {
            if (contentStorageType == null) {
                contentStorageType = getMediaStorageTypeFromConfig();
            }
            // The subclass is asked to build the default accessor using the DEFAULT_ACCESSOR key
            // as its tenant id.
            defaultContentStoreAccessor = initializeContentStoreForTenant(DEFAULT_ACCESSOR);
        }
    }

    private synchronized void initializeMediaAccessor(String tenantId) throws ContentStoreException {
        if (!contentStoreAccessors.containsKey(tenantId)) {
            // If the subclass throws, nothing is cached and the next call for this tenant tries
            // again.
            contentStoreAccessors.put(tenantId, initializeContentStoreForTenant(tenantId));
        }
    }

    /**
     * Method to initialize a new ContentStoreAccessor for the tenant specified by the @param.
     * 
     * @throws ContentStoreException
     */
    protected abstract CommonContentStoreAccessor initializeContentStoreForTenant(String tenantId) throws ContentStoreException;

    /**
     * Any exception, including runtime ones, is wrapped so callers see only ContentStoreException.
     */
    private ContentStore.ContentStoreType getMediaStorageTypeFromConfig() throws ContentStoreException {
        try {
            return systemConfigurationStore.getDefaultMediaStorageType();
        } catch (Exception e) {
            throw new ContentStoreException(e);
        }
    }
}
