/*
 * Holds one of a user's email addresses, serialized under "value", and whether it is the primary
 * address, under "primary"; primary reads false when unset.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesGetUserEmail {
	private final static String EMAIL = "value";
	private final static String PRIMARY = "primary";
	private String emailId;
	private boolean primary;

	@JsonGetter(EMAIL)
	public String getEmailId() {
		return emailId;
	}


	@JsonGetter(PRIMARY)
	public boolean isPrimary() {
		return primary;
	}

	@Override
	public String toString() {
		return "SpacesGetUserEmail [emailId=" + emailId + ", primary=" + primary + "]";
	}
}
