/*
 * Keeps both caches in ConcurrentHashMaps keyed by lower-cased strings and wraps each value in
 * Timed with its creation time. No timer sweeps expired entries; they are dropped only when a read
 * or a contact add meets them.
 */
package com.jaltatia.acs.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide {@link AADSCache}. Entries expire after a time to live (default 10 minutes)
 * so that directory and contact changes are seen again.
 */
public final class AADSCacheImpl implements AADSCache {

	/**
	 * Read once at class load: the default of 600 s becomes 600000 ms, and a non-numeric property
	 * falls back to that default.
	 */
	private static final long TTL_MS = TimeUnit.SECONDS
			.toMillis(Long.getLong("com.jaltatia.acs.cache.ttlSecs", 600L));
	private static final AADSCacheImpl INSTANCE = new AADSCacheImpl();

	/** Search value (lower case) to group to cached directory contact. */
	private final Map<String, Map<String, Timed<Object>>> directoryCache = new ConcurrentHashMap<String, Map<String, Timed<Object>>>();
	private final Map<String, Timed<Map<String, String>>> contactCache = new ConcurrentHashMap<String, Timed<Map<String, String>>>();

	private AADSCacheImpl() {
	}

	public static AADSCacheImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void addToCache(String value, String group, Object entry) {
		// Null arguments are ignored. A second entry for the same value and group replaces the old
		// one and restarts its time to live.
		if (value != null && group != null && entry != null) {
			directoryCache.computeIfAbsent(value.toLowerCase(Locale.ROOT), k -> new ConcurrentHashMap<String, Timed<Object>>())
					.put(group, new Timed<Object>(entry));
		}
	}

	@Override
	public Map<String, Object> getFromCache(Map<String, String> valueToAttribute) {
		Map<String, Object> found = new HashMap<String, Object>();
		if (valueToAttribute != null) {
			for (String value : valueToAttribute.keySet()) {
				Map<String, Timed<Object>> groups = value == null ? null : directoryCache.get(value.toLowerCase(Locale.ROOT));
				if (groups == null) {
					continue;
				}
				// Expired groups are removed before reading, so no stale hit is returned. The
				// first group left wins, in the map's iteration order, and the result is keyed by
				// the caller's own spelling of the value.
				groups.values().removeIf(Timed::isExpired);
				for (Timed<Object> entry : groups.values()) {
					found.put(value, entry.value);
					break;
				}
			}
		}
		return found;
	}

	@Override
	public Map<String, String> getContactCache(String userEmail) {
		if (userEmail == null) {
			return Collections.emptyMap();
		}
		String key = userEmail.toLowerCase(Locale.ROOT);
		Timed<Map<String, String>> entry = contactCache.get(key);
		if (entry == null) {
			return Collections.emptyMap();
		}
		if (entry.isExpired()) {
			contactCache.remove(key);
			return Collections.emptyMap();
		}
		// The view reads through to the live map, so later adds for this user show up in it.
		return Collections.unmodifiableMap(entry.value);
	}

	@Override
	public void addToContactCache(String userEmail, String emailAddress, String contactId) {
		if (userEmail == null || emailAddress == null || contactId == null) {
			return;
		}
		String key = userEmail.toLowerCase(Locale.ROOT);
		Timed<Map<String, String>> entry = contactCache.get(key);
		// Expiry counts from when the map was created, not from the last add, so adding an entry
		// never extends it.
		if (entry == null || entry.isExpired()) {
			entry = new Timed<Map<String, String>>(new ConcurrentHashMap<String, String>());
			contactCache.put(key, entry);
		}
		entry.value.put(emailAddress, contactId);
	}

	private static final class Timed<V> {
		private final V value;
		private final long created = System.currentTimeMillis();

		Timed(V value) {
			this.value = value;
		}

		boolean isExpired() {
			// The test is strictly greater: with the default, an entry is still valid 600000 ms
			// after creation and expires at 600001.
			return System.currentTimeMillis() - created > TTL_MS;
		}
	}
}
