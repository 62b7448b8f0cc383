/*
 * Stores a user's presence as a string label, normally one of the constants here, plus five
 * boolean status flags and a numeric id. The label is set only by the constructor,
 * SetDefaultPresence and setPresence. equals and hashCode look only at the id. toString and print
 * give a multi-line dump of the label and flags.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * User presence information.
 *
 */
public class Presence implements Serializable {

	private long id;

	private boolean available = true;

	private boolean inMeeting = false;

	private boolean atMobile = false;

	private boolean offline = false;

	private boolean onThePhone = false;

	private static final long serialVersionUID = 668457669406201664L;

	public static final String AWAY = "Away";

	public static final String INMEETING = "InMeeting";

	public static final String ATMOBILE = "AtMobile";

	public static final String BUSY = "Busy";

	public static final String AVAILABLE = "Available";

	public static final String UNKNOWN = "Unknown";

	/**
	 * Defaults to the same text as AVAILABLE, and the constructor assigns that constant again.
	 */
	private String presence = "Available";

	public Presence() {
		this.presence = Presence.AVAILABLE;
	}

	public void SetDefaultPresence() {
		this.presence = Presence.AVAILABLE;
	}

	/**
	 * Returns the same field as getPresence; both spellings read the one label.
	 */
	public String GetPresence() {
		return presence;
	}

	public void setAvailable(boolean value) {
		this.available = value;
		this.calculatePresence();
	}

	public void setInMeeting(boolean value) {
		this.inMeeting = value;
	}

	public void setAtMobile(boolean value) {
		this.atMobile = value;
	}

	public void setOffline(boolean value) {
		this.offline = value;
	}

	public void setOnThePhone(boolean value) {
		this.onThePhone = value;
	}

	/**
	 * Has an empty body, so the call from setAvailable leaves the presence label unchanged.
	 */
	private void calculatePresence() {
	}

	public void print() {
		System.out.println(this.toString());
	}

	@Override
	public String toString() {
		String result = new String();
		// Uses the platform line separator, so the dump puts the label and each flag on its own
		// line.
		String newLine = System.getProperty("line.separator");
		result += "Presence:" + this.presence + newLine;
		result += "available : " + this.available + newLine;
		result += "inMeeting : " + this.inMeeting + newLine;
		result += "onThePhone: " + this.onThePhone + newLine;
		result += "offline : " + this.offline + newLine;
		result += "atMobile : " + this.atMobile + newLine;
		return result;
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes a boxed Long that is unboxed on assignment, so passing null throws
	 * NullPointerException.
	 */
	public void setId(Long id) {

		this.id = id;
	}

	public boolean isAtMobile() {
		return atMobile;
	}

	public boolean isAvailable() {
		return available;
	}

	public boolean isInMeeting() {
		return inMeeting;
	}

	public boolean isOffline() {
		return offline;
	}

	public boolean isOnThePhone() {
		return onThePhone;
	}

	public String getPresence() {
		return presence;
	}

	public void setPresence(String presence) {
		this.presence = presence;
	}

	public boolean getCallerHighestImportance(Contact caller) {
		return false;
	}
	
	@Override
	public boolean equals(Object o){
		if (this == o) {
			return true;
		}
		if (!(o instanceof Presence)) {
			return false;
		}
		Presence ob = (Presence) o;
		if (ob.getId() != this.getId()) {
			return false;
		}
		return true;

	}
	@Override
	public int hashCode(){
		// Hashes the id exactly as Long does, which keeps hashCode consistent with the id-only
		// equals.
		return (new Long(this.id)).hashCode();
	}

}
