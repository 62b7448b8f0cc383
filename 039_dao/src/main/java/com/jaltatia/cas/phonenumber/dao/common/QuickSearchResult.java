/*
 * Holds one quick-search hit, built row by row by the phone number store's toResult. Every field
 * is null, or false for photo, until a setter fills it, and nothing is checked. Only one of the
 * three handle fields is filled for a given hit, chosen by sourceId. A maintainer who adds a
 * source kind must update that choice as well.
 */
package com.jaltatia.cas.phonenumber.dao.common;

import java.util.List;

import com.jaltatia.cas.drs.common.SMGRHandleData;

/**
 * One user found by a quick search (phone number, handle or name) in the cache tables: the
 * names, the source, the phone numbers and the handles. The handles come in the form of the
 * source: raw text for USER, SMGR handle data for AURA, LDAP handle details otherwise.
 */
public class QuickSearchResult
{
	private String firstName;
	private String lastName;
	/**
	 * Id of the source that holds the user. toResult compares it with the USER and AURA constants
	 * to choose the handle form.
	 */
	private String sourceId;
	/**
	 * Key of the user within its source. Together with sourceId it identifies the user.
	 */
	private String sourceKey;
	private String dn;
	/**
	 * Parsed from the JSON list stored with the index row, so it holds the numbers with their
	 * types exactly as they were received.
	 */
	private List<PhoneNumberType> phoneNumbers;
	/**
	 * Filled only for the USER source. It is the stored handles text, left unparsed.
	 */
	private String userHandles;
	/**
	 * Filled only for the AURA source. It is parsed from a JSON list.
	 */
	private List<SMGRHandleData> smgrHandleData;
	/**
	 * Filled for every source other than USER and AURA. It is parsed from one JSON object.
	 */
	private LdapHandleDetails ldapHandleDetails;
	/**
	 * Read from the stored photo flag. Defaults to false when the flag is never set.
	 */
	private boolean photo;
	/**
	 * Copies of the names as stored in the ascii name columns, set apart from firstName and
	 * lastName.
	 */
	private String asciiFirstName;
	private String asciiLastName;
	private String displayName;
	private String alias;

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(String sourceId)
	{
		this.sourceId = sourceId;
	}

	public String getSourceKey()
	{
		return sourceKey;
	}

	public void setSourceKey(String sourceKey)
	{
		this.sourceKey = sourceKey;
	}

	public String getDn()
	{
		return dn;
	}

	public void setDn(String dn)
	{
		this.dn = dn;
	}

	public List<PhoneNumberType> getPhoneNumbers()
	{
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<PhoneNumberType> phoneNumbers)
	{
		this.phoneNumbers = phoneNumbers;
	}

	public String getUserHandles()
	{
		return userHandles;
	}

	public void setUserHandles(String userHandles)
	{
		this.userHandles = userHandles;
	}

	public List<SMGRHandleData> getSmgrDataHandleData()
	{
		return smgrHandleData;
	}

	public void setSmgrHandleData(List<SMGRHandleData> smgrHandleData)
	{
		this.smgrHandleData = smgrHandleData;
	}

	public LdapHandleDetails getLdapHandleDetails()
	{
		return ldapHandleDetails;
	}

	public void setLdapHandleDetails(LdapHandleDetails ldapHandleDetails)
	{
		this.ldapHandleDetails = ldapHandleDetails;
	}

	public boolean isPhoto()
	{
		return photo;
	}

	public void setPhoto(boolean photo)
	{
		this.photo = photo;
	}

	public String getAsciiFirstName()
	{
		return asciiFirstName;
	}

	public void setAsciiFirstName(String asciiFirstName)
	{
		this.asciiFirstName = asciiFirstName;
	}

	public String getAsciiLastName()
	{
		return asciiLastName;
	}

	public void setAsciiLastName(String asciiLastName)
	{
		this.asciiLastName = asciiLastName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	@Override
	public String toString()
	{
		return "QuickSearchResult [firstName=" + firstName + ", lastName=" + lastName + ", sourceId=" + sourceId + ", sourceKey=" + sourceKey
				+ ", dn=" + dn + ", phoneNumbers=" + phoneNumbers + ", userHandles=" + userHandles + ", smgrHandleData=" + smgrHandleData
				+ ", ldapHandleDetails=" + ldapHandleDetails + ", photo=" + photo + ", displayName=" + displayName + ", alias=" + alias + "]";
	}
}
