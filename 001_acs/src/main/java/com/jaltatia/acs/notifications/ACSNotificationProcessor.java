/*
 * Generic fan-out of one event to a fixed list of listeners, called in the order in which the
 * constructor's collection iterated.
 */
package com.jaltatia.acs.notifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Hands each notification to every registered listener in turn. A failing listener is logged
 * and does not keep the others from the notification.
 */
public class ACSNotificationProcessor<T> {

	private static final Logger LOGGER = LoggerManager.getLogger(ACSNotificationProcessor.class.getName());

	private final List<NotificationListener<T>> listeners;

	public ACSNotificationProcessor(Collection<NotificationListener<T>> listeners) {
		// Copies the collection, so listeners added to or removed from it later do not change who
		// is notified.
		this.listeners = new ArrayList<NotificationListener<T>>(listeners);
	}

	public void sendNotification(NotificationEvent<T> event) {
		for (NotificationListener<T> listener : listeners) {
			// Only RuntimeException is caught; an Error stops the loop and skips the remaining
			// listeners.
			try {
				listener.onNotification(event);
			} catch (RuntimeException e) {
				LOGGER.logException(e, "Notification listener ", listener, " failed for ", event.getUserEmail());
			}
		}
	}

	public void sendNotification(String userEmail, T notification) {
		// Stamps the event with the time of this call, not the time each listener runs.
		sendNotification(new NotificationEvent<T>(userEmail, notification, new Date()));
	}
}
