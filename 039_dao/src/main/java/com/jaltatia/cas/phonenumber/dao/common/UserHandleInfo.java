/*
 * Holds one user's names, directory identifiers, email and IM handles, staging JSON and phone
 * numbers as a read-only carrier. The constructor fills every field once, and the getters hand the
 * stored values back unchanged. No method in the class changes a field after construction, even
 * the fields not declared final.
 */
package com.jaltatia.cas.phonenumber.dao.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserHandleInfo 
{
	private String firstName;
	private String lastName;
	private String dirId; 
	private String dirKey;
	private String dn;
	/**
	 * Keyed map of handle sets, stored as the same reference the caller passed, so later changes
	 * made through either reference are seen by both.
	 */
	private Map<String, Set<String>> emailIMHandles;
	private String emailAndHandlesStagingDataJSON;
	private final List<PhoneNumberType> actualPhoneNumbers;
	private final boolean isPhoto;
	private final String asciiFirstName;
	private final String asciiLastName;
	private final String alias;
	private final String displayName; 
	
	/**
	 * Argument order differs from field order: displayName comes before alias, and the last
	 * argument, actualDN, fills dn. No argument is checked, so null is accepted for every
	 * reference.
	 */
	public UserHandleInfo(final String firstName, 
						    final String lastName, 
						    final String dirId, 
						    final String dirKey,
						    final Map<String, Set<String>> emailIMhandles,
						    final String emailAndHandlesStagingDataJSON,
						    final List<PhoneNumberType> phoneNumbers,
						    final boolean isPhoto,
						    final String asciiFirstName,
						    final String asciiLastName,
						    final String displayName,
						    final String alias,
						    final String actualDN)
	{
		this.firstName=firstName ;
		this.lastName=lastName;
		this.dirId = dirId;
		this.dirKey = dirKey;
		this.emailIMHandles = emailIMhandles;
		this.emailAndHandlesStagingDataJSON = emailAndHandlesStagingDataJSON;
		this.actualPhoneNumbers = phoneNumbers;
		this.isPhoto = isPhoto;
		this.asciiFirstName = asciiFirstName;
		this.asciiLastName = asciiLastName;
		this.displayName = displayName;
		this.alias = alias;
		this.dn   = actualDN ;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getDirId()
	{
		return dirId;
	}

	public String getDirKey()
	{
		return dirKey;
	}

	public String getDn() {
		return dn;
	}

	public Map<String, Set<String>> getEmailIMHandles()
	{
		return emailIMHandles;
	}


	public String getEmailAndHandlesStagingDataJSON() {
		return emailAndHandlesStagingDataJSON;
	}

	/**
	 * Returns the list passed to the constructor, not a copy, so callers can change this object's
	 * numbers through it.
	 */
	public List<PhoneNumberType> getActualPhoneNumbers() {
		return actualPhoneNumbers;
	}

	public boolean isPhoto() {
		return isPhoto;
	}

	public String getAsciiFirstName() {
		return asciiFirstName;
	}

	public String getAsciiLastName() {
		return asciiLastName;
	}

	public String getAlias() {
		return alias;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Prints every field, with the map and list rendered by their own toString.
	 */
	@Override
	public String toString() {
		return "UserHandleInfo [firstName=" + firstName + ", lastName="
				+ lastName + ", dirId=" + dirId + ", dirKey=" + dirKey + ", dn= "
				+ dn + ", emailIMHandles=" + emailIMHandles
				+ ", emailAndHandlesStagingDataJSON="
				+ emailAndHandlesStagingDataJSON + ", actualPhoneNumbers="
				+ actualPhoneNumbers + ", isPhoto=" + isPhoto
				+ ", asciiFirstName=" + asciiFirstName + ", asciiLastName="
				+ asciiLastName + ", alias=" + alias + ", displayName="
				+ displayName + "]";
	}

}
