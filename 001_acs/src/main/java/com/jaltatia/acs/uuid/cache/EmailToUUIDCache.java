/*
 * Keeps one process-wide map from lower-cased email to UUID. Batches come in through
 * addEntriesToCache and single lookups go through findEntryInCache. Both lower-case with
 * Locale.ROOT, so case never splits or misses an entry.
 */
package com.jaltatia.acs.uuid.cache;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of user email (lower case) to user UUID, used to build picture and contact
 * URLs without a database read. It holds at most MAX_ENTRIES entries; when full it is cleared.
 */
public final class EmailToUUIDCache {

	private static final int MAX_ENTRIES = Integer.getInteger("com.jaltatia.acs.emailToUuidCache.size", 100000);
	private static final EmailToUUIDCache INSTANCE = new EmailToUUIDCache();

	private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private EmailToUUIDCache() {
	}

	public static EmailToUUIDCache getInstance() {
		return INSTANCE;
	}

	/** The UUID of the email (case ignored), or null. */
	public String findEntryInCache(String email) {
		return email == null ? null : cache.get(email.toLowerCase(Locale.ROOT));
	}

	public void addEntriesToCache(Map<String, String> emailToUuid) {
		if (emailToUuid == null) {
			return;
		}
		// The whole map is dropped before a batch that would overflow it, e.g. 99,990 held plus 20
		// new with the default 100000. A batch that alone exceeds the limit still goes in whole.
		if (cache.size() + emailToUuid.size() > MAX_ENTRIES) {
			cache.clear();
		}
		for (Map.Entry<String, String> entry : emailToUuid.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				// Keys that differ only in case collapse to one entry, and the last one put wins.
				cache.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
			}
		}
	}
}
