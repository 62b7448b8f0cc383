package com.jaltatia.cas.phonenumber.dao.common;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Personal Information details class.
 */
public class PersonalInformationDetails {

	/** The source key. */
	private final String sourceKey;

	/** The source id. */
	private final String sourceId;

	/** The personal attributes. */
	private final List<String> personalAttributes = new ArrayList<>();

	/** The email. */
	private final String email;

	/** The Constant LOGGER. */
	private static final Logger LOGGER = LoggerManager.getLogger(PersonalInformationDetails.class.getName());

	/**
	 * Gets the source key that defines where these personal attributes are
	 * entered.
	 *
	 * @return the sourceKey source key
	 */
	public String getSourceKey() {
		return sourceKey;
	}

	/**
	 * Gets the source identifier for source key to uniquely identify source among
	 * same type.
	 *
	 * @return the source identifier for source key
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Gets the personal attribute list associated with a user.
	 *
	 * @return the user given Personal Information Attribute data
	 */
	public List<String> getPersonalAttributes() {
		// This is a read-only view of the live list, so later additions show through it. Changes
		// go only through addPersonalAttribute.
		return Collections.unmodifiableList(personalAttributes);
	}

	/**
	 * Gets the email.
	 *
	 * @return email address associated with the personal information attributes
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Instantiates a new personal information details.
	 *
	 * @param sourceKey
	 *            the source key
	 * @param sourceId
	 *            the source Id
	 * @param email
	 *            the email
	 */
	public PersonalInformationDetails(String sourceKey, String sourceId, String email) {
		this.sourceKey = sourceKey;
		this.sourceId = sourceId;
		this.email = email;
	}

	/**
	 * Method to add Personal Information Attribute entry into the list of personal
	 * attribute this method contain parsing logic to formulate personal attribute
	 * data before saving it to database.
	 * 
	 * @param personalInformationAttribute
	 *            the personal information attribute
	 */
	public void addPersonalAttribute(String personalInformationAttribute) {

		// split on parentheses and whitespace
		String[] tokenizedData = personalInformationAttribute != null
				? personalInformationAttribute.split("[\\(\\)]|\\s+")
				: new String[0];

		// For example, "John (Smith) Jr" splits into "John", "", "Smith", "", "Jr". The empty
		// tokens are skipped below, and null input yields no tokens.
		for (String attribute : tokenizedData) {
			if (!CommonUtils.isStringNullOrEmpty(attribute)) {
				// Tokens of one character after trimming are dropped.
				if (attribute.trim().length() > 1) {
					// Values are stored lower-cased, and duplicates are not removed.
					personalAttributes.add(attribute.trim().toLowerCase());
					try {
						// The URL-encoded form is lower-cased too, so "x:y" becomes "x%3ay".
						String encodedAttribute = URLEncoder.encode(attribute.trim(), "UTF-8").toLowerCase();
						// When encoding changes nothing, as for "smith", only one entry is added.
						if (!attribute.equalsIgnoreCase(encodedAttribute)) {
							personalAttributes.add(encodedAttribute);
						}
					} catch (UnsupportedEncodingException ex) {
						// Every Java platform supports UTF-8. If this branch is ever reached, only
						// the plain form has been added.
						LOGGER.logBuilderInfo(
								"Unsupported Encoding format for storing encoded email as personal information", ex);
					}
				}
			}
		}
	}

	/**
	 * Adds all Personal Information attributes into the list.
	 *
	 * @param personalInformationAttributes
	 *            the personal information attributes
	 */
	public void addAllPersonalAttribute(List<String> personalInformationAttributes) {
		// A null list throws NullPointerException. Null elements add nothing.
		for (String attribute : personalInformationAttributes) {
			addPersonalAttribute(attribute);
		}
	}

}
