/*
 * Immutable holder of a user's email and SIP credentials: the constructor sets all three fields
 * and the getters return them unchanged, so the password stays reachable through getSipPassword
 * even though toString leaves it out.
 */
package com.jaltatia.acs.domain;

/**
 * The SIP credentials of a user (from System Manager) used to query its PPM contacts.
 */
public class SipUserDetails {

	private final String email;
	private final String sipUserName;
	private final String sipPassword;

	public SipUserDetails(String email, String sipUserName, String sipPassword) {
		this.email = email;
		this.sipUserName = sipUserName;
		this.sipPassword = sipPassword;
	}

	public String getEmail() {
		return email;
	}

	public String getSipUserName() {
		return sipUserName;
	}

	public String getSipPassword() {
		return sipPassword;
	}

	@Override
	public String toString() {
		// The password is never printed.
		return "SipUserDetails [email=" + email + ", sipUserName=" + sipUserName + "]";
	}
}
