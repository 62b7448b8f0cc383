/*
 * Immutable value for one contact change. The contact websocket holder copies its URI, action and
 * source into the message, while the long poll holder ignores the payload and wakes polls by the
 * event's email alone.
 */
package com.jaltatia.acs.notifications;

import com.jaltatia.acs.enums.ContactNotificationAction;
import com.jaltatia.acs.enums.NotificationSource;

/**
 * Tells the clients of a user that a contact of theirs was added, updated or deleted, and by whom.
 */
public class ContactStateChangeNotification {

	private final String userEmail;
	/**
	 * Nulls are accepted; the websocket holder omits any null field from what it sends.
	 */
	private final String contactURI;
	private final NotificationSource source;
	private final ContactNotificationAction action;

	public ContactStateChangeNotification(String userEmail, String contactURI, NotificationSource source,
			ContactNotificationAction action) {
		this.userEmail = userEmail;
		this.contactURI = contactURI;
		this.source = source;
		this.action = action;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getContactURI() {
		return contactURI;
	}

	public NotificationSource getSource() {
		return source;
	}

	public ContactNotificationAction getAction() {
		return action;
	}
}
