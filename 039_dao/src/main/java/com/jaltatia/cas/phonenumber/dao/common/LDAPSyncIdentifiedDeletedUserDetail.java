/*
 * Holds one user found deleted by an LDAP sync: the directory id, the email and the two names. All
 * four fields are final and set once in the constructor, with no check for null or empty values.
 * toString prints every field, for use in logs.
 */
package com.jaltatia.cas.phonenumber.dao.common;

/**
 * A user that an LDAP sync found deleted from a directory and held back for the administrator
 * (a row of the identified deleted user details table).
 */
public class LDAPSyncIdentifiedDeletedUserDetail
{
	private final String ldapServerID;
	private final String emailID;
	private final String firstName;
	private final String lastName;

	public LDAPSyncIdentifiedDeletedUserDetail(String ldapServerID, String emailID, String firstName, String lastName)
	{
		this.ldapServerID = ldapServerID;
		this.emailID = emailID;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getLdapServerID()
	{
		return ldapServerID;
	}

	public String getEmailID()
	{
		return emailID;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	@Override
	public String toString()
	{
		return "LDAPSyncIdentifiedDeletedUserDetail [ldapServerID=" + ldapServerID + ", emailID=" + emailID + ", firstName=" + firstName
				+ ", lastName=" + lastName + "]";
	}
}
