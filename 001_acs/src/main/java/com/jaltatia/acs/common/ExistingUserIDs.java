/*
 * Collects ids into one process-wide concurrent set that only grows, since nothing here removes an
 * id.
 */
package com.jaltatia.acs.common;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory set of the person, user and photo ids that existed before an upgrade, so that new
 * ids can be told from old ones.
 */
public final class ExistingUserIDs {

	private static final ExistingUserIDs INSTANCE = new ExistingUserIDs();

	private final Set<Long> ids = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());

	private ExistingUserIDs() {
	}

	public static ExistingUserIDs getInstance() {
		return INSTANCE;
	}

	public void addUserIdsToSet(Set<Long> userIds) {
		// A null set is ignored, and ids already present are kept only once.
		if (userIds != null) {
			ids.addAll(userIds);
		}
	}

	public boolean hasUserIds() {
		// Stays false until a non-empty set has been added.
		return !ids.isEmpty();
	}

	public boolean contains(long id) {
		return ids.contains(id);
	}
}
