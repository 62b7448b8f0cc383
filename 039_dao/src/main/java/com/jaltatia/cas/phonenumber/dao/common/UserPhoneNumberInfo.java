/*
 * Carries one user's names, directory identifiers, phone numbers in two forms, staging JSON and
 * extra numbers. The constructor stores each argument as given, and the getters return those same
 * references. The only field that can change afterwards is dn, through setDn.
 */
package com.jaltatia.cas.phonenumber.dao.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserPhoneNumberInfo 
{

	private final String firstName;
	private final String lastName;
	
	private final String dirId; 
	private final String dirKey;
	/**
	 * Plain set of number strings, kept alongside actualPhoneNumbers, which holds PhoneNumberType
	 * entries. The two are filled independently from separate constructor arguments, and nothing
	 * here keeps them in step.
	 */
	private final Set<String> phoneNumbers;
	private final List<PhoneNumberType> actualPhoneNumbers;
	private String emailAndHandlesStagingDataJSON;
	private final boolean isPhoto;
	private final String asciiFirstName;
	private final String asciiLastName;
	private final String alias;
	private final String displayName;
	/**
	 * The field initializer runs before the constructor body, which then replaces this empty
	 * HashSet with the additionalNumber argument. Passing null therefore leaves this field null.
	 */
	private Set<String> additionalNumbers = new HashSet<String>();
	private String dn;

	/**
	 * Unlike UserHandleInfo, the directory identifiers and number collections come before the
	 * names here. The last argument, actualDN, becomes dn.
	 */
	public UserPhoneNumberInfo(final String dirId, 
			final String dirKey, 
			final Set<String> phoneNumbers,
			final List<PhoneNumberType> actualPhoneNumbers,
			final String firstName, 
			final String lastName,
			final String emailAndHandlesStagingDataJSON,
			final boolean isPhoto,
			final String asciiFirstName,
			final String asciiLastName,
			final String displayName,
			final String alias,
			final Set<String> additionalNumber,
			final String actualDN)
	{
		this.dirId = dirId;
		this.dirKey = dirKey;
		this.phoneNumbers = phoneNumbers;
		this.firstName=firstName;
		this.lastName=lastName;
		this.emailAndHandlesStagingDataJSON = emailAndHandlesStagingDataJSON;
		this.actualPhoneNumbers = actualPhoneNumbers;
		this.isPhoto = isPhoto;
		this.asciiFirstName = asciiFirstName;
		this.asciiLastName = asciiLastName;
		this.displayName = displayName;
		this.alias = alias;
		this.additionalNumbers = additionalNumber;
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
	
	public Set<String> getPhoneNumbers()
	{
		return phoneNumbers;
	}

	public String getEmailAndHandlesStagingDataJSON() {
		return emailAndHandlesStagingDataJSON;
	}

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

	public Set<String> getAdditionalNumbers()
	{
		return additionalNumbers;
	}

	public String getDn() {
		return dn;
	}

	/**
	 * Only mutator in the class; it overwrites the dn given at construction and accepts null.
	 */
	public void setDn(String dn) {
		this.dn = dn;
	}

	/**
	 * Lists every field except additionalNumbers and dn, so two instances that differ only in
	 * those fields print the same text.
	 */
	@Override
	public String toString() {
		return "UserPhoneNumberInfo [firstName=" + firstName + ", lastName="
				+ lastName + ", dirId=" + dirId + ", dirKey=" + dirKey
				+ ", phoneNumbers=" + phoneNumbers + ", actualPhoneNumbers="
				+ actualPhoneNumbers + ", emailAndHandlesStagingDataJSON="
				+ emailAndHandlesStagingDataJSON + ", isPhoto=" + isPhoto
				+ ", asciiFirstName=" + asciiFirstName + ", asciiLastName="
				+ asciiLastName + ", alias=" + alias + ", displayName="
				+ displayName + "]";
	}

}
