/*
 * Immutable description of one search result batch. The search websocket holder turns its two
 * flags into "true" or "false" text and its results into JSON.
 */
package com.jaltatia.acs.services.contacts.notifications;

import java.util.List;

import com.jaltatia.acs.enums.NotificationSource;

/**
 * One batch of results of an asynchronous search (merged contacts, quick search or VDN results,
 * or errors), for the user who started it. An empty batch with hasMoreResults false ends the
 * search for the client.
 */
public class SearchNotification {

	private final String userEmail;
	private final String searchId;
	private final NotificationSource source;
	/**
	 * Any element type is accepted as long as PojoMapper can write it; a null list means the batch
	 * is sent without a results key.
	 */
	private final List<?> results;
	private final boolean hasMoreResults;
	/**
	 * Independent of hasMoreResults; the holder always sends both flags, whatever their values.
	 */
	private final boolean partialResults;

	public SearchNotification(String userEmail, String searchId, NotificationSource source, List<?> results,
			boolean hasMoreResults, boolean partialResults) {
		this.userEmail = userEmail;
		this.searchId = searchId;
		this.source = source;
		this.results = results;
		this.hasMoreResults = hasMoreResults;
		this.partialResults = partialResults;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getSearchId() {
		return searchId;
	}

	public NotificationSource getSource() {
		return source;
	}

	public List<?> getResults() {
		return results;
	}

	public boolean isHasMoreResults() {
		return hasMoreResults;
	}

	public boolean isPartialResults() {
		return partialResults;
	}
}
