/*
 * Keeps client-side objects in one HashMap keyed by string, and each Cache operation passes
 * straight through to that map.
 */
package com.jaltatia.cas.ac.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Map-backed implementation of {@link Cache}.
 */
public class CacheImpl implements Cache {

    /** The object cache. */
    private Map<String, Object> objectCache;

    /**
     * Instantiates a new cache implementation.
     */
    public CacheImpl() {
        objectCache = new HashMap<String, Object>();
    }

    @Override
    public Object getObject(String key) {
        // Returns null both for an absent key and for a key stored with null, because HashMap
        // accepts null values.
        return objectCache.get(key);
    }

    @Override
    public void putObject(String key, Object obj) {
        objectCache.put(key, obj);
    }

    @Override
    public Collection<Object> getValues() {
        return objectCache.values();
    }

    @Override
    public void clear() {
        objectCache.clear();
    }

}
