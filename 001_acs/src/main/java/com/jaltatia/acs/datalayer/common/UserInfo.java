/*
 * An immutable value: both fields are final and set once by the constructor. The email is not
 * checked and may be null.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * A user queued for a data integrity check (manual or forced list): its id and email.
 */
public class UserInfo {

	private final long userId;
	private final String email;

	public UserInfo(long userId, String email) {
		this.userId = userId;
		this.email = email;
	}

	public long getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}
}
