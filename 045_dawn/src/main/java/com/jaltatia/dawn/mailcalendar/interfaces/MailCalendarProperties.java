/*
 * A base settings bean holding the login name and password. Subclasses add their server settings,
 * and both values stay null until set.
 */
package com.jaltatia.dawn.mailcalendar.interfaces;

/**
 * The account an integration logs in with. Each back end extends it with its own server settings
 * (WebDavProperties, EwsProperties, GoogleProperties); the values come from OfficeIntegration.xml.
 */
public class MailCalendarProperties {

	private String userName;
	/**
	 * The password is returned exactly as it was stored, with no encoding or check.
	 */
	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
