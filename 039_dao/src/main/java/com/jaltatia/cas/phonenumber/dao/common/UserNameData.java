/*
 * Holds the cached names of one directory entry: the source id, the source key, the DN, the
 * display name, the first name and the last name. It is a plain mutable bean with a no-argument
 * constructor. Every field is null until set, and nothing is validated. equals is not overridden,
 * so two instances with the same values are still distinct. toString prints all six fields.
 */
package com.jaltatia.cas.phonenumber.dao.common;

/**
 * The names cached for one directory entry (a row of cache_name_data).
 */
public class UserNameData
{
	/**
	 * DN of the entry within its source. Kept apart from sourceKey, which is the source's own key
	 * for the same user.
	 */
	private String sourceDN;
	private String sourceKey;
	private String sourceId;
	private String displayName;
	private String firstName;
	private String lastName;

	public String getSourceDN()
	{
		return sourceDN;
	}

	public void setSourceDN(String sourceDN)
	{
		this.sourceDN = sourceDN;
	}

	public String getSourceKey()
	{
		return sourceKey;
	}

	public void setSourceKey(String sourceKey)
	{
		this.sourceKey = sourceKey;
	}

	public String getSourceId()
	{
		return sourceId;
	}

	public void setSourceId(String sourceId)
	{
		this.sourceId = sourceId;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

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

	@Override
	public String toString()
	{
		return "UserNameData [sourceDN=" + sourceDN + ", sourceKey=" + sourceKey + ", sourceId=" + sourceId + ", displayName=" + displayName
				+ ", firstName=" + firstName + ", lastName=" + lastName + "]";
	}
}
