/*
 * Callback contract each delivery holder implements for one payload type, called with one
 * NotificationEvent per change.
 */
package com.jaltatia.acs.notifications;

/**
 * Delivers notifications of one kind to the clients (websocket, long poll ...).
 */
public interface NotificationListener<T> {

	void onNotification(NotificationEvent<T> event);
}
