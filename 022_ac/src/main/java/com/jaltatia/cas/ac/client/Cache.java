package com.jaltatia.cas.ac.client;

import java.util.Collection;

/**
 * Client-side store of arbitrary objects by string key. Everything is held as Object, so callers
 * must cast the values they read back.
 */
public interface Cache {

    /**
     * Get an object from the cache
     *
     * @param key
     *            The key of the object
     * @return The object or null
     */
    Object getObject(String key);

    /**
     * Stores an object in the cache
     *
     * @param key
     *            The key of the object
     * @param value
     *            Object to be cached
     */
    void putObject(String key, Object value);

    /**
     * Get the list of objects from the cache
     * 
     * @return Collection of objects
     */
    Collection<Object> getValues();

    /**
     * Removes all objects in the cache.
     */
    void clear();

}
