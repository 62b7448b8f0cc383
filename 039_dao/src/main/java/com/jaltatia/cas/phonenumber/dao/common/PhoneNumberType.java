/*
 * Pairs a phone number with its type label. equals and hashCode both use the two fields, so
 * HashSets and maps treat equal pairs as one entry. The no-argument constructor and the setters
 * let a JSON mapper read and write it.
 */
package com.jaltatia.cas.phonenumber.dao.common;

import java.util.Objects;

/**
 * A phone number as received from its source, with its type label (e.g. "TelephoneNumber",
 * "Mobile"). Stored as JSON in the phone_numbers columns.
 */
public class PhoneNumberType
{
	private String phoneNumber;
	private String type;

	public PhoneNumberType()
	{
	}

	public PhoneNumberType(String phoneNumber, String type)
	{
		this.phoneNumber = phoneNumber;
		this.type = type;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Null-safe comparison of both fields. The same number with two different types gives two
	 * distinct values, so a set keeps both.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof PhoneNumberType))
		{
			return false;
		}
		PhoneNumberType other = (PhoneNumberType) o;
		return Objects.equals(phoneNumber, other.phoneNumber) && Objects.equals(type, other.type);
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals. Changing either one while the object sits in a
		// HashSet means it can no longer be found there.
		return Objects.hash(phoneNumber, type);
	}

	@Override
	public String toString()
	{
		return "PhoneNumberType [phoneNumber=" + phoneNumber + ", type=" + type + "]";
	}
}
