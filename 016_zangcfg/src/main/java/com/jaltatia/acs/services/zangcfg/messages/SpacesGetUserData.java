/*
 * Describes one user as returned by a user query: ids, name parts, licenses, emails, phone
 * numbers, time zone and languages, each serialized under the key named by its constant. The list
 * getters wrap their field in an unmodifiable view on every call, so callers cannot change the
 * stored lists through them.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

public class SpacesGetUserData {
	
	private final static String USER_ID = "id";
	private final static String USERNAME = "username";
	private final static String NAME = "name";
	private final static String LICENSES = "licenses";
	private final static String EMAILS = "emails";
	private final static String PHONE_NUMBERS = "phone_numbers";
	private final static String TIME_ZONE = "timezone";
	private final static String LANGUAGES = "languages";
	private String userId;
	private String userName;
	private SpacesGetUserNameDetails nameDetails;
	/**
	 * licenses is the only list field with a setter in this class.
	 */
	private List<SpacesGetUserLicense> licenses;
	private List <SpacesGetUserEmail> emails;
	private List<SpacesGetUserPhoneNumber> phoneNumbers;
	private String timeZone;
	private List<SpacesGetUserLanguage> languages;

	
	@JsonGetter(USER_ID)
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@JsonGetter(USERNAME)
	public String getUserName() {
		return userName;
	}

	@JsonGetter(NAME)
	public SpacesGetUserNameDetails getNameDetails() {
		return nameDetails;
	}

	@JsonGetter(LICENSES)
	public List<SpacesGetUserLicense> getLicenses() {
		// Collections.unmodifiableList throws NullPointerException on null, so this getter, like
		// the other list getters, needs its list to have been populated first.
		return Collections.unmodifiableList(licenses);
	}

	public void setLicenses(List<SpacesGetUserLicense> licenses) {
		// Stores a read-only view over the caller's list rather than a copy, so changes made later
		// to the original list still appear here.
		this.licenses = Collections.unmodifiableList(licenses);
	}

	@JsonGetter(EMAILS)
	public List<SpacesGetUserEmail> getEmails() {
		return Collections.unmodifiableList(emails);
	}

	@JsonGetter(PHONE_NUMBERS)
	public List<SpacesGetUserPhoneNumber> getPhoneNumbers() {
		return Collections.unmodifiableList(phoneNumbers);
	}

	@JsonGetter(TIME_ZONE)
	public String getTimeZone() {
		return timeZone;
	}

	@JsonGetter(LANGUAGES)
	public List<SpacesGetUserLanguage> getLanguages() {
		return Collections.unmodifiableList(languages);
	}

	@Override
	public String toString() {
		return "SpacesGetUserData [userId=" + userId + ", userName=" + userName + ", nameDetails=" + nameDetails
				+ ", licenses=" + licenses + ", emails=" + emails + ", phoneNumber=" + phoneNumbers
				+ ", timeZone=" + timeZone + ", languages=" + languages + "]";
	}
}
