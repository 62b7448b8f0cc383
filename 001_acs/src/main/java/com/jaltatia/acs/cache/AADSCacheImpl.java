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

	private static final long TTL_MS = TimeUnit.SECONDS
			.toMillis(Long.getLong("com.jaltatia.acs.cache.ttlSecs", 600L));
	private static final AADSCacheImpl INSTANCE = new AADSCacheImpl();

	private final Map<String, Timed<Object>> directoryCache = new ConcurrentHashMap<String, Timed<Object>>();
	private final Map<String, Timed<Map<String, String>>> contactCache = new ConcurrentHashMap<String, Timed<Map<String, String>>>();

	private AADSCacheImpl() {
	}

	public static AADSCacheImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public void addToCache(String value, String group, Object entry) {
		if (value != null && group != null && entry != null) {
			directoryCache.put(key(group, value), new Timed<Object>(entry));
		}
	}

	@Override
	public Map<String, Object> getFromCache(Map<String, String> valueToGroup) {
		Map<String, Object> found = new HashMap<String, Object>();
		if (valueToGroup != null) {
			for (Map.Entry<String, String> criterion : valueToGroup.entrySet()) {
				if (criterion.getKey() == null || criterion.getValue() == null) {
					continue;
				}
				String key = key(criterion.getValue(), criterion.getKey());
				Timed<Object> entry = directoryCache.get(key);
				if (entry != null && entry.isExpired()) {
					directoryCache.remove(key);
				} else if (entry != null) {
					found.put(criterion.getKey(), entry.value);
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
		return Collections.unmodifiableMap(entry.value);
	}

	@Override
	public void addToContactCache(String userEmail, String emailAddress, String contactId) {
		if (userEmail == null || emailAddress == null || contactId == null) {
			return;
		}
		String key = userEmail.toLowerCase(Locale.ROOT);
		Timed<Map<String, String>> entry = contactCache.get(key);
		if (entry == null || entry.isExpired()) {
			entry = new Timed<Map<String, String>>(new ConcurrentHashMap<String, String>());
			contactCache.put(key, entry);
		}
		entry.value.put(emailAddress, contactId);
	}

	private static String key(String group, String value) {
		return group + '\u0000' + value.toLowerCase(Locale.ROOT);
	}

	private static final class Timed<V> {
		private final V value;
		private final long created = System.currentTimeMillis();

		Timed(V value) {
			this.value = value;
		}

		boolean isExpired() {
			return System.currentTimeMillis() - created > TTL_MS;
		}
	}
}
