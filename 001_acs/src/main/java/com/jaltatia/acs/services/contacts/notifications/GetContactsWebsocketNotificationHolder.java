/*
 * Turns each contact change into a flat string map of contact URI, action, source and date, and
 * passes it to the cluster notification client, addressed by the event's user email. It also owns
 * putIfSet, the null-skipping helper that the group and search holders call too.
 */
package com.jaltatia.acs.services.contacts.notifications;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.notification.client.NotificationClient;

/**
 * Hands the changes of a user's contacts to the cluster notification client, so that the clients
 * of the user waiting on any node (notification identifier: the user's email) learn of them.
 * Nothing is sent until the holder is registered for the contact service.
 */
public class GetContactsWebsocketNotificationHolder implements NotificationListener<ContactStateChangeNotification> {

	private final NotificationClient notificationClient;
	/**
	 * Volatile so a registration made on one thread is seen by notification threads. Once set it
	 * stays set, and events that arrive before it are discarded.
	 */
	private volatile boolean registered;

	public GetContactsWebsocketNotificationHolder(NotificationClient notificationClient, UserServiceIface userService) {
		this.notificationClient = notificationClient;
	}

	/** Starts forwarding the contact changes of the contact service. */
	public void registerService(ContactService contactService) {
		registered = true;
	}

	@Override
	public void onNotification(NotificationEvent<ContactStateChangeNotification> event) {
		if (!registered) {
			return;
		}
		ContactStateChangeNotification notification = event.getNotification();
		Map<String, String> contents = new HashMap<String, String>();
		putIfSet(contents, "contactURI", notification.getContactURI());
		putIfSet(contents, "action", notification.getAction());
		putIfSet(contents, "source", notification.getSource());
		// Epoch milliseconds as decimal text, or no date key when the event has no date.
		putIfSet(contents, "date", event.getDate() == null ? null : event.getDate().getTime());
		notificationClient.sendNotification(event.getUserEmail(), contents, Collections.<String, String> emptyMap());
	}

	/**
	 * Skips nulls, so absent data means an absent key. Any other value is stored as
	 * String.valueOf: an enum appears as its toString text, and 42L becomes "42".
	 */
	static void putIfSet(Map<String, String> contents, String name, Object value) {
		if (value != null) {
			contents.put(name, String.valueOf(value));
		}
	}
}
