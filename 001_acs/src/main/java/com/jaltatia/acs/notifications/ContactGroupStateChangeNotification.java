/*
 * Immutable value for one contact group change. The group websocket holder copies its group URI,
 * action and source into the message it sends, and takes the user's email from the enclosing event
 * instead.
 */
package com.jaltatia.acs.notifications;

import com.jaltatia.acs.enums.ContactNotificationAction;
import com.jaltatia.acs.enums.NotificationSource;

/**
 * Tells the clients of a user that a contact group of theirs was added, updated or deleted, and by whom.
 */
public class ContactGroupStateChangeNotification {

	/**
	 * Nothing here is checked for null; a null URI, source or action just leaves that key out of
	 * the websocket message.
	 */
	private final String userEmail;
	private final String groupURI;
	private final NotificationSource source;
	private final ContactNotificationAction action;

	public ContactGroupStateChangeNotification(String userEmail, String groupURI, NotificationSource source,
			ContactNotificationAction action) {
		this.userEmail = userEmail;
		this.groupURI = groupURI;
		this.source = source;
		this.action = action;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getGroupURI() {
		return groupURI;
	}

	public NotificationSource getSource() {
		return source;
	}

	public ContactNotificationAction getAction() {
		return action;
	}
}
