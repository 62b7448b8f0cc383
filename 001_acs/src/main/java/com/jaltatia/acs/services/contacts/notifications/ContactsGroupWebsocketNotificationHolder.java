/*
 * Turns each contact group change into a flat string map and passes it to the cluster notification
 * client, addressed by the event's user email. Events that arrive before registerService are
 * dropped, not queued. Fields are formatted by the contact holder's putIfSet, so both kinds of
 * message encode equal values the same way.
 */
package com.jaltatia.acs.services.contacts.notifications;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.jaltatia.acs.notifications.ContactGroupStateChangeNotification;
import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.notification.client.NotificationClient;

/**
 * Hands the changes of a user's contact groups to the cluster notification client, so that the
 * clients of the user waiting on any node (notification identifier: the user's email) learn of
 * them. Nothing is sent until the holder is registered for the contact service.
 */
public class ContactsGroupWebsocketNotificationHolder implements NotificationListener<ContactGroupStateChangeNotification> {

	private final NotificationClient notificationClient;
	/**
	 * Volatile so the flag set by registerService on one thread is seen by notification threads;
	 * nothing ever clears it.
	 */
	private volatile boolean registered;

	public ContactsGroupWebsocketNotificationHolder(NotificationClient notificationClient, UserServiceIface userService,
			ContactService contactService) {
		this.notificationClient = notificationClient;
	}

	/** Starts forwarding the contact group changes of the contact service. */
	public void registerService(ContactService contactService) {
		registered = true;
	}

	@Override
	public void onNotification(NotificationEvent<ContactGroupStateChangeNotification> event) {
		// Changes seen before registration are lost for good.
		if (!registered) {
			return;
		}
		ContactGroupStateChangeNotification notification = event.getNotification();
		Map<String, String> contents = new HashMap<String, String>();
		// Null fields are left out rather than sent empty, so a client must treat a missing key as
		// unset.
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "groupURI", notification.getGroupURI());
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "action", notification.getAction());
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "source", notification.getSource());
		// The date goes out as epoch milliseconds in text; a Date 1500 ms past the epoch becomes
		// "1500".
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "date", event.getDate() == null ? null : event.getDate().getTime());
		// The third argument is always an empty map here.
		notificationClient.sendNotification(event.getUserEmail(), contents, Collections.<String, String> emptyMap());
	}
}
