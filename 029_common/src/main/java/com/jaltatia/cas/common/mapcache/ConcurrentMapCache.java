/*
 * Keeps values in a ConcurrentHashMap, each wrapped in a CacheEntry that records a last-access
 * time. An entry is dead once that time is older than now minus the TTL. Expiry is enforced lazily
 * by get, peek and putIfAbsent, which drop any dead entry they meet, and eagerly by a reaper task
 * that the constructor schedules on the caller's executor. get may push an entry's time forward,
 * while peek, getContents and the reaper only read it; put and remove never check expiry. All
 * times come from getCurrentTime.
 */
package com.jaltatia.cas.common.mapcache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * ConcurrentMapCache is a {@link ConcurrentMap}-based implementation of a cache that
 * expires and removes items from the cache once they have lived in the cache for a certain interval of time. 
 * It is thread-safe, with all movements of objects into and out of the cache being handled through 
 * {@link ConcurrentHashMap} operations.
 *
 * @param <K> the type of the key used by the cache 
 * @param <V> the type of the value associated with the key used by the cache
 */
public class ConcurrentMapCache<K, V> {

	/**
	 * CacheEntry is an inner class of {@link ConcurrentMapCache} for holding the cached object's value, and its
	 * last-access time in the cache (indicates when it last was used from the cache). The value is immutable.
	 * The last-access field has synchronized methods for read and write.
	 */
	protected class CacheEntry {
		private final V value;
		/**
		 * Read and written only inside synchronized methods, which makes updates from one thread
		 * visible to others without volatile.
		 */
		private long lastAccessedTime;

		public CacheEntry(V value) {
			this.value = value;
			// Going through the synchronized setter publishes the first timestamp under the same
			// lock that isExpired uses.
			setLastAccessedTime(getCurrentTime());
		}

		public V getValue() {
			return value;
		}

		/**
		 * Checks if this cache entry has stale data (prior to a check-from time) for the reaper,
		 * or checks/updates the entry's access time if being called to check for expiration from a "get".
		 * 
		 * @param expireTime the time before which the entry's last access time indicates a dead entry to 
		 * 					 remove from the cache.
		 * @param refreshTTL if true, then this method will update (refresh) the access time of the entry 
		 * 					 if it is still alive.  If false, the time for the entry will not be changed.
		 * 
		 * @return true if the entry is expired (older than my expireTime), false if the entry is still alive.
		 */
		public synchronized boolean isExpired(long expireTime, boolean refreshTTL) {
			// The comparison is strict. With a TTL of 1000 and now at 5000, expireTime is 4000: an
			// entry last touched at 3999 is dead, and one touched at 4000 still lives.
			if (lastAccessedTime < expireTime) {
				return true;
			}
			
			// else it's still valid.  So update the accessedTime if we're being used to get data.
			if (refreshTTL) {
				// The test and the refresh run under one lock, so they are atomic against the
				// reaper's own check of the same entry.
				lastAccessedTime = getCurrentTime();
			}
			return false;
		}

		private synchronized void setLastAccessedTime(long currentTime) {
			lastAccessedTime = currentTime;
		}
	}

	/**
	 * ConcurrentHashMap rejects null keys. A null value is accepted inside the wrapper, but get
	 * then cannot tell it apart from a miss.
	 */
	private final ConcurrentMap<K, CacheEntry> cacheMap;
	/**
	 * Time-to-live in milliseconds, counted from each entry's lastAccessedTime.
	 */
	private final long cacheTTL;
	/**
	 * Used only by get; putIfAbsent always refreshes a live entry, and peek never does.
	 */
	private final boolean refreshOnGet;

	/**
	 * Creates a new ConcurrentMapCache with the given number of milliseconds to use as the cache's
	 * TTL (cached entry's time-to-live). Entries are refreshed on get.
	 * @param cacheTTL the cache's TTL (i.e., how many milliseconds it will hold entries before reaping them)
	 * @param cacheReaper the ScheduledExecutorService used to run the cache entry reaper.  The ConcurrentMapCache does
	 * 					  not take responsibility for shutting down its reaper.  Shutting down such a service is assumed
	 * 					  to be done externally when it has no more jobs to run.
	 * @param reaperIntervalMillis the scheduling period between intervals for the reaper, in milliseconds.
	 */
	public ConcurrentMapCache(long cacheTTL, ScheduledExecutorService cacheReaper, long reaperIntervalMillis) {
		this(cacheTTL, cacheReaper, reaperIntervalMillis, true);
	}
	
	/**
	 * Creates a new ConcurrentMapCache with the given number of milliseconds to use as the cache's
	 * TTL (cached entry's time-to-live).
	 * @param cacheTTL the cache's TTL (i.e., how many milliseconds it will hold entries before reaping them)
	 * @param cacheReaper the ScheduledExecutorService used to run the cache entry reaper.  The ConcurrentMapCache does
	 * 					  not take responsibility for shutting down its reaper.  Shutting down such a service is assumed
	 * 					  to be done externally when it has no more jobs to run.
	 * @param reaperIntervalMillis the scheduling period between intervals for the reaper, in milliseconds.
	 * @param refreshTTLOnGet true if a get() on an item in the cache that has not expired should reset the item's
	 * 						  lastAccessed time.
	 */
	public ConcurrentMapCache(long cacheTTL, ScheduledExecutorService cacheReaper, long reaperIntervalMillis, boolean refreshTTLOnGet) {
		// Fields are assigned before the reaper is scheduled, so its first run sees the map and
		// the TTL. The interval must be positive, or scheduleAtFixedRate throws
		// IllegalArgumentException.
		cacheMap =  new ConcurrentHashMap<K, CacheEntry>();
		this.cacheTTL = cacheTTL;
		this.refreshOnGet = refreshTTLOnGet;
		
		// Schedule our cache reaper task
		cacheReaper.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				reapCache();
			}
		}, reaperIntervalMillis, reaperIntervalMillis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Gets a cache entry for a specified key, or return null if no entry is in the cache for the key.
	 * Also refresh the entry's lastAccessedTime if refresh on get is enabled and the entry exists and is not expired.
	 * 
	 * @param key the key to search for
	 * @return the value from the map, or null if no such key exists within the cache map
	 */
	public V get(K key) {
		return doGet(key, refreshOnGet);
	}
	
	/**
	 * Peeks for a cache entry for a specified key, or return null if no entry is in the cache for the key.
	 * Will not refresh the entry's lastAccessedTime; an expired entry is removed.
	 * 
	 * @param key the key to search for
	 * @return the value from the map, or null if no such key exists within the cache map
	 */
	public V peek(K key) {
		return doGet(key, false);
	}
	
	// Gets from the map, and tests the entry to see if it's been expired or not
	private V doGet(K key, boolean refreshTTL) {
		// An absent key makes cacheMap.get return null, and testRetrievedEntry passes that null
		// straight through.
		CacheEntry entry = testRetrievedEntry(key, cacheMap.get(key), refreshTTL);
		return entry == null ? null : entry.getValue();
	}
	
	/**
	 * Tests if an entry was retrieved from the map, may remove it if it's expired, or
	 * update its last-accessed time.
	 * 
	 * @param key the key used for the retrieved Entry
	 * @param entry the entry retrieved from the map, or null if such a key did not exist
	 * @param refreshTTL true to refresh the last-accessed time of a live entry
	 * 
	 * @return the same entry back if it is not expired, or null if the retrieve found
	 * 		   nothing in the cache for the key, or the retrieved cache entry has expired.
	 */
	private CacheEntry testRetrievedEntry(K key, CacheEntry entry, boolean refreshTTL) {
		if (entry == null) {
			return null;
		}
		
		// Cut-off time: anything last accessed before now minus the TTL counts as expired.
		long expire = getCurrentTime() - cacheTTL;
		
		// Whether we're getting or peeking, will check if the entry is expired.
		// If we're getting, then refresh if it is not expired, retaining the time
		// if we're just peeking.  If the entry is expired, then try to remove it.
		if (entry.isExpired(expire, refreshTTL)) {
			// The two-argument remove deletes only this exact wrapper, so a newer entry that
			// another thread put under the same key survives.
			cacheMap.remove(key, entry);
			return null;
		}
		
		return entry;
	}

	/**
	 * Atomically adds a new entry to the cache when the key is not yet present or 
	 * its entry has expired.  Otherwise, returns the existing entry that is alive in 
	 * the cache that already had existed when putIfAbsent was invoked.
	 * 
	 * @return the old value associated with the given key if there was an existing entry 
	 * 		   already in place (i.e., exists and not previously expired), or null if no such
	 * 		   entry was found.
	 */
	public V putIfAbsent(K key, V value) {
		// The wrapper is stamped before any check, so if it ends up inserted, its TTL starts at
		// call time.
		CacheEntry entry = new CacheEntry(value);

		CacheEntry previousEntry = cacheMap.putIfAbsent(key, entry);

		if (previousEntry != null) {
			// See if previous entry has expired, and clear it out if necessary,
			// so that the newly-created CacheEntry can be placed into the map.
			previousEntry = testRetrievedEntry(key, previousEntry, true);
			if (previousEntry == null) {
				// Returned null, we expired the entry, or whatever was in the cache removed itself.
				// Try again
				previousEntry = cacheMap.putIfAbsent(key, entry);
			}
		}
		
		return previousEntry != null ? previousEntry.getValue() : null;
	}

	/**
	 * Gets the previous value before replacing value into the cache.
	 *
	 * @return the old value associated with the given key
	 */
	public V put(K key, V value) {
		// Replaces the entry unconditionally with a fresh timestamp; the returned old value may
		// belong to an entry that had already expired.
		CacheEntry previousEntry = cacheMap.put(key, new CacheEntry(value));
		
		return previousEntry == null ? null : previousEntry.getValue();
	}

	protected void reapCache() {
		// Computed once per pass, so entries that expire during the scan wait for the next run or
		// for a lookup.
		long expireTime = getCurrentTime() - cacheTTL;
		
		// ConcurrentHashMap iterators are weakly consistent, so puts and removes from other
		// threads during the scan raise no ConcurrentModificationException.
		for (Iterator<Map.Entry<K, CacheEntry>> cacheKeys = cacheMap.entrySet().iterator(); cacheKeys.hasNext(); ) {
			Map.Entry<K, CacheEntry> entry = cacheKeys.next();
			
			// Pass in false to not update the entry if it's still live.  Always remove it
			// if the entry has expired.
			if (entry.getValue().isExpired(expireTime, false)) {
				cacheKeys.remove();
			}
		}
	}
	
	/**
	 * Gets the current time in milliseconds, to be used for expiry and last-access of cache entries.
	 * 
	 * @return the current time canonically, as the number of milliseconds since January 1, 1970.
	 */
	protected long getCurrentTime() {
		return System.currentTimeMillis();
	}
	
	public List<V> getContents() {
         // Returns a snapshot of live values without removing dead entries or refreshing times;
         // the order follows the map's iteration and is undefined.
         long expire = getCurrentTime() - cacheTTL;

         List<V> list = new LinkedList<V>();
         for (CacheEntry e : cacheMap.values()) {
            if (!e.isExpired(expire, false)) {
                    list.add(e.getValue());
            }
         }

         return list;
	}

	/**
	 * Deletes a value from the cache, as keyed by the provided key. If the cache has no current mapping, then this
	 * function does nothing.
	 * 
	 * @param key the key with which to search
	 * @return true if an entry was removed as a result of this call; false otherwise
	 */
	public boolean remove(K key) {
		// Removes regardless of expiry, so it returns true even for an entry that had expired but
		// was not yet reaped.
		CacheEntry entry = cacheMap.remove(key);
		return entry != null;
	}
}
