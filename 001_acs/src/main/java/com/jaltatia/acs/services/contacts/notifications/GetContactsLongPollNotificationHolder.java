/*
 * Ignores what changed and only signals the long poll manager with the event's user email, so
 * waiting polls return and the client fetches the contacts again. Unlike the websocket holders, it
 * has no registration step and forwards every event.
 */
package com.jaltatia.acs.services.contacts.notifications;

import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.cas.notification.longpoll.AbstractLongPollManager;

/**
 * Wakes the contact long polls of this node waiting on the user (notification identifier: the
 * user's email) when one of the user's contacts changed, so they read the contacts again.
 */
public class GetContactsLongPollNotificationHolder implements NotificationListener<ContactStateChangeNotification> {

	private final AbstractLongPollManager longPollManager;

	public GetContactsLongPollNotificationHolder(AbstractLongPollManager longPollManager) {
		this.longPollManager = longPollManager;
	}

	@Override
	public void onNotification(NotificationEvent<ContactStateChangeNotification> event) {
		// No detail of the change is passed, so the client has to read the contacts again in full.
		longPollManager.sendNotification(event.getUserEmail());
	}
}
