/*
 * Mutable holder linking a search id to the email of the user who started it and to the search's
 * state string. Build it empty and use the setters, or pass all three values at once; no field is
 * checked or defaulted.
 */
package com.jaltatia.acs.domain;

/**
 * State of one asynchronous contact search of a user.
 */
public class AsyncSearch {

	private String userEmail;
	private String searchId;
	private String state;

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public AsyncSearch() {
	}

	public AsyncSearch(String userEmail, String searchId, String state) {
		this.userEmail = userEmail;
		this.searchId = searchId;
		this.state = state;
	}
}
