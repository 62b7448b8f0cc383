/*
 * Caches values read from the configuration store by name, each kept for timeToLiveMs after it was
 * loaded. get either returns the stored entry or, when there is none or it has aged out, calls the
 * caller's Loader and stores the new entry. The entry map is shared by all callers.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Values read from the configuration store, each kept for a fixed time after it was read.
 * A failed read is not cached.
 */
class TimedValueCache {

    /** Reads a value from the store. */
    interface Loader<T> {
        T load() throws CommonDataStoreException;
    }

    private static final class Entry {
        final Object value;
        final long readAt;

        Entry(Object value, long readAt) {
            this.value = value;
            this.readAt = readAt;
        }
    }

    private final long timeToLiveMs;
    private final ConcurrentMap<String, Entry> entries = new ConcurrentHashMap<>();

    TimedValueCache(long timeToLiveMs) {
        this.timeToLiveMs = timeToLiveMs;
    }

    @SuppressWarnings("unchecked")
    <T> T get(String name, Loader<T> loader) throws CommonDataStoreException {
        long now = System.currentTimeMillis();
        Entry entry = entries.get(name);
        // An entry counts as stale once its age reaches the time to live. With 30000 ms, an entry
        // read at t=1000 is reloaded by any call at t=31000 or later. A time to live of zero or
        // less reloads on every call.
        if (entry == null || now - entry.readAt >= timeToLiveMs) {
            // If load throws, nothing is put, so the old entry, if any, stays and the next call
            // tries again. A null result is cached like any other value. Two callers finding the
            // same stale entry at once may both load; the later put stays.
            entry = new Entry(loader.load(), now);
            entries.put(name, entry);
        }
        return (T) entry.value;
    }
}
