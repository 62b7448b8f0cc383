/*
 * Declares the cache of directory search hits and the per-user cache of contact ids, both of which
 * AADSCacheImpl keeps with a time to live.
 */
package com.jaltatia.acs.cache;

import java.util.Map;

/**
 * In-memory caches of the AADS service: directory search hits by value and group, and the
 * per-user email to contact id map.
 */
public interface AADSCache {

	/** Caches a directory contact under a search value of a group (UID, EmailAddressGroup ...). */
	void addToCache(String value, String group, Object entry);

	/**
	 * The cached entries for the search criteria (search value to the attribute searched); the
	 * result is keyed by the search value and holds only the values found, in whatever group.
	 */
	Map<String, Object> getFromCache(Map<String, String> valueToAttribute);

	/** The user's email address to contact id map (empty when not built yet). */
	Map<String, String> getContactCache(String userEmail);

	/**
	 * Adds one email address to contact id pair to the map kept for userEmail.
	 */
	void addToContactCache(String userEmail, String emailAddress, String contactId);
}
