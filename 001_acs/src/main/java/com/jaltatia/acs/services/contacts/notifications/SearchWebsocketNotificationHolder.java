/*
 * Flattens each search batch into a string map (search id, source, both flags, and the results as
 * JSON) and sends it to the user's email through the cluster notification client. A batch goes out
 * whole or not at all: if the results cannot be converted, the failure is logged and nothing is
 * sent. Events that arrive before registerService are discarded.
 */
package com.jaltatia.acs.services.contacts.notifications;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.notification.client.NotificationClient;

/**
 * Hands each batch of results of a user's asynchronous search (as JSON) to the cluster
 * notification client, so that the clients of the user waiting on any node (notification
 * identifier: the user's email) receive it. Nothing is sent until the holder is registered.
 */
public class SearchWebsocketNotificationHolder implements NotificationListener<SearchNotification> {

	private static final Logger LOGGER = LoggerManager.getLogger(SearchWebsocketNotificationHolder.class.getName());

	private final NotificationClient notificationClient;
	private volatile boolean registered;

	public SearchWebsocketNotificationHolder(NotificationClient notificationClient, UserServiceIface userService) {
		this.notificationClient = notificationClient;
	}

	/** Starts forwarding the search results. */
	public void registerService() {
		registered = true;
	}

	@Override
	public void onNotification(NotificationEvent<SearchNotification> event) {
		if (!registered) {
			return;
		}
		SearchNotification notification = event.getNotification();
		Map<String, String> contents = new HashMap<String, String>();
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "searchId", notification.getSearchId());
		GetContactsWebsocketNotificationHolder.putIfSet(contents, "source", notification.getSource());
		// Both flags are always present as "true" or "false", unlike the null-skipped fields
		// above.
		contents.put("hasMoreResults", String.valueOf(notification.isHasMoreResults()));
		contents.put("partialResults", String.valueOf(notification.isPartialResults()));
		// A null results list sends the batch with no results key; an empty list is still
		// converted and sent.
		if (notification.getResults() != null) {
			try {
				contents.put("results", PojoMapper.toJson(notification.getResults(), false));
			} catch (IOException e) {
				LOGGER.logException(e, "Search results of ", notification.getSearchId(), " not sent: ", e.getMessage());
				// Returning here drops the whole batch rather than sending it without its results.
				return;
			}
		}
		notificationClient.sendNotification(event.getUserEmail(), contents, Collections.<String, String> emptyMap());
	}
}
