/*
 * Generic immutable wrapper pairing a payload with the user it targets and a time; listeners route
 * by getUserEmail, not by any email inside the payload.
 */
package com.jaltatia.acs.notifications;

import java.util.Date;

/**
 * A notification for one user, with the time it was produced.
 */
public class NotificationEvent<T> {

	private final String userEmail;
	private final T notification;
	private final Date date;

	public NotificationEvent(String userEmail, T notification, Date date) {
		this.userEmail = userEmail;
		this.notification = notification;
		// Stored as given; the websocket holders send its getTime() milliseconds, or no date at
		// all when it is null.
		this.date = date;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public T getNotification() {
		return notification;
	}

	public Date getDate() {
		return date;
	}
}
