/*
 * Holds a user's given and family names, serialized under "givenname" and "familyname"; the
 * getters return those values as stored, including null when unset.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesGetUserNameDetails {
	
	private final static String FIRST_NAME = "givenname";
	private final static String LAST_NAME = "familyname";
	private String firstName;
	private String lastName;

	@JsonGetter(FIRST_NAME)
	public String getFirstName() {
		return firstName;
	}

	@JsonGetter(LAST_NAME)
	public String getLastName() {
		return lastName;
	}

	@Override
	public String toString() {
		return "SpacesGetUserNameDetails [firstName=" + firstName + ", lastName=" + lastName + "]";
	}

}
