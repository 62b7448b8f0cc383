/*
 * Holds one of a user's phone numbers with its type label and a primary flag, serialized under
 * "value", "type" and "primary".
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesGetUserPhoneNumber {
	
	private final static String PHONE_NUMBER = "value";
	private final static String PHONE_NUMBER_TYPE = "type";
	private final static String PRIMARY = "primary";
	private String phoneNumber;
	private String phoneNumberType;
	private boolean primary;

	@JsonGetter(PHONE_NUMBER)
	public String getPhoneNumber() {
		return phoneNumber;
	}

	@JsonGetter(PHONE_NUMBER_TYPE)
	public String getPhoneNumberType() {
		return phoneNumberType;
	}


	@JsonGetter(PRIMARY)
	public boolean isPrimary() {
		return primary;
	}

	@Override
	public String toString() {
		// The number itself is left out of the printed text; only its type and primary flag
		// appear.
		return "SpacesGetUserPhoneNumber [phoneNumberType=" + phoneNumberType + ", primary=" + primary + "]";
	}
	
}
