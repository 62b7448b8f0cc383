/*
 * Immutable record of one contact change for notification: the user id, the changed person's id
 * and the ContactNotificationAction, all fixed at construction. Equality is by identity only, so
 * two records with the same values are still distinct in sets.
 */
package com.jaltatia.acs.domain;

import com.jaltatia.acs.enums.ContactNotificationAction;

/**
 * A contact of a user changed by a sync (added, updated, deleted), to be notified to the user.
 */
public class ModifiedContactDetails {

	private final long userId;
	private final long personId;
	private final ContactNotificationAction action;

	public ModifiedContactDetails(long userId, long personId, ContactNotificationAction action) {
		this.userId = userId;
		this.personId = personId;
		this.action = action;
	}

	public long getUserId() {
		return userId;
	}

	public long getPersonId() {
		return personId;
	}

	public ContactNotificationAction getAction() {
		return action;
	}

	@Override
	public String toString() {
		return "ModifiedContactDetails [userId=" + userId + ", personId=" + personId + ", action=" + action + "]";
	}
}
