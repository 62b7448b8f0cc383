/*
 * Immutable holder of a change time and the persons read for one user. The list reference is
 * stored and returned as given, so changes made through it show in this object.
 */
package com.jaltatia.acs.domain;

import java.util.List;

/**
 * The PPM contacts of one user as read from the Session Manager, with the time (ms) its contact
 * list was last changed there (0 when the source gives none).
 */
public class UserContact {

	private final long csUserTimeStamp;
	private final List<Person> listOfPersons;

	public UserContact(long csUserTimeStamp, List<Person> listOfPersons) {
		this.csUserTimeStamp = csUserTimeStamp;
		this.listOfPersons = listOfPersons;
	}

	public long getCsUserTimeStamp() {
		return csUserTimeStamp;
	}

	public List<Person> getListOfPersons() {
		return listOfPersons;
	}

	@Override
	public String toString() {
		return "UserContact [csUserTimeStamp=" + csUserTimeStamp + ", listOfPersons=" + listOfPersons + "]";
	}
}
