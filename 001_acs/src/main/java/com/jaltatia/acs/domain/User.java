/*
 * Serializable mutable bean for a user, filled and read through one getter and setter per field.
 * Nothing checks values, so any field may be null or zero until it is set.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An ACS user: the owner of a contact list.
 */
public class User implements Serializable {

	/**
	 * Explicit, so recompiling the class does not change the stream version; changing this number
	 * makes copies serialised earlier fail to deserialise.
	 */
	private static final long serialVersionUID = 6404993780930001872L;

	private long userID;
	private String email;
	private Timestamp createdTime;
	private long lastDrsSyncTime;
	private long lastUpdatedTimeOnSm;
	private boolean smProfile;

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Timestamp createdTime) {
		this.createdTime = createdTime;
	}

	public long getLastDrsSyncTime() {
		return lastDrsSyncTime;
	}

	public void setLastDrsSyncTime(long lastDrsSyncTime) {
		this.lastDrsSyncTime = lastDrsSyncTime;
	}

	public long getLastUpdatedTimeOnSm() {
		return lastUpdatedTimeOnSm;
	}

	public void setLastUpdatedTimeOnSm(long lastUpdatedTimeOnSm) {
		this.lastUpdatedTimeOnSm = lastUpdatedTimeOnSm;
	}

	public boolean isSmProfile() {
		return smProfile;
	}

	public void setSmProfile(boolean smProfile) {
		this.smProfile = smProfile;
	}

	/** True when the user has a Session Manager communication profile. */
	public boolean hasSMProfile() {
		// Reads the same field as isSmProfile, so the two accessors always agree.
		return smProfile;
	}
}
