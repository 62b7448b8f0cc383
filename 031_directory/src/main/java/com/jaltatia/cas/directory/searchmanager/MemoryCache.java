/*
 * Caches values in memory in two concurrent maps that share keys: one holds the values, the other
 * the time each key was last put or read. put and get refresh that time, and cleanup drops keys
 * whose time is older than the time to live. A scheduled daemon thread calls cleanup when both
 * durations are positive. When the cache already holds maxItems keys, putting a new key first runs
 * cleanup and silently does nothing if no room was freed.
 */
package com.jaltatia.cas.directory.searchmanager;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A bounded in-memory map whose entries expire a time after they were last put or read. A
 * daemon thread drops expired entries at a fixed interval; a put on a full cache is refused.
 */
public class MemoryCache<K, V> {

    private final long timeToLiveMillis;
    private final int maxItems;
    private final Map<K, V> values = new ConcurrentHashMap<K, V>();
    private final Map<K, Long> lastAccess = new ConcurrentHashMap<K, Long>();

    /**
     * @param timeToLiveSeconds how long an untouched entry is kept
     * @param cleanupIntervalSeconds how often expired entries are dropped
     * @param maxItems the most entries held at once
     */
    public MemoryCache(long timeToLiveSeconds, long cleanupIntervalSeconds, int maxItems) {
        // Seconds are converted once so cleanup can compare against System.currentTimeMillis; 300
        // seconds becomes 300000 ms.
        this.timeToLiveMillis = timeToLiveSeconds * 1000L;
        this.maxItems = maxItems;
        // With a zero or negative time to live or interval no thread is started. Entries then
        // leave only through remove, through a direct cleanup call, or through the cleanup a full
        // put triggers.
        if (timeToLiveSeconds > 0 && cleanupIntervalSeconds > 0) {
            ScheduledExecutorService cleaner = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "MemoryCache-cleaner");
                // A daemon thread lets the JVM exit even though this executor is never shut down.
                t.setDaemon(true);
                return t;
            });
            // With a fixed delay, each run starts one interval after the previous run ended, so
            // runs never overlap.
            cleaner.scheduleWithFixedDelay(this::cleanup, cleanupIntervalSeconds, cleanupIntervalSeconds,
                    TimeUnit.SECONDS);
        }
    }

    public void put(K key, V value) {
        // Null keys and values are ignored, since ConcurrentHashMap rejects nulls.
        if (key == null || value == null) {
            return;
        }
        // Replacing the value of a key already held is allowed even when full; only a new key
        // needs room.
        if (values.size() >= maxItems && !values.containsKey(key)) {
            cleanup();
            if (values.size() >= maxItems) {
                return;
            }
        }
        values.put(key, value);
        lastAccess.put(key, System.currentTimeMillis());
    }

    public V get(K key) {
        if (key == null) {
            return null;
        }
        V value = values.get(key);
        if (value != null) {
            // Only a hit refreshes the time, so reading keeps an entry alive while a miss records
            // nothing.
            lastAccess.put(key, System.currentTimeMillis());
        }
        return value;
    }

    public void remove(K key) {
        if (key != null) {
            values.remove(key);
            lastAccess.remove(key);
        }
    }

    public int size() {
        return values.size();
    }

    /** A read-only view of the entries now held. */
    public Map<K, V> getCacheMap() {
        return Collections.unmodifiableMap(values);
    }

    /** Drops every entry not touched within the time to live. */
    public void cleanup() {
        // An entry expires when its last access is strictly before now minus the time to live.
        // With a 60 s time to live, an entry touched 61 s ago goes and one touched 59 s ago stays.
        long oldest = System.currentTimeMillis() - timeToLiveMillis;
        // The loop walks the access times and removes each expired key from both maps.
        // ConcurrentHashMap iterators do not fail when puts happen at the same time.
        for (Iterator<Map.Entry<K, Long>> it = lastAccess.entrySet().iterator(); it.hasNext();) {
            Map.Entry<K, Long> entry = it.next();
            if (entry.getValue() < oldest) {
                values.remove(entry.getKey());
                it.remove();
            }
        }
    }
}
