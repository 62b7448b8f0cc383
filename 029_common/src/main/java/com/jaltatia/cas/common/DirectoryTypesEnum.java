/*
 * Defines the known directory server kinds, each with a display string that toString returns.
 * isActiveDirectoryType checks a free-form server type string, ignoring case, against the display
 * strings of the five ActiveDirectory entries, both LDS entries and AZURE_AD. NOVELL, DOMINO,
 * OPENLDAP and ORACLEDIRECTORYSERVER never match.
 */
package com.jaltatia.cas.common;

public enum DirectoryTypesEnum
{
	ACTIVEDIRECTORY_2008("ActiveDirectory_2008"),
	ACTIVEDIRECTORY_2012("ActiveDirectory_2012"),
	ACTIVEDIRECTORY_2016("ActiveDirectory_2016"),
	ACTIVEDIRECTORY_2019("ActiveDirectory_2019"),
	ACTIVEDIRECTORY_2022("ActiveDirectory_2022"),
	NOVELL("Novell"),
	DOMINO("Domino"),
	LDS_2012("LDS_2012"),
	LDS_2008("LDS_2008"),
	OPENLDAP("OpenLDAP"),
	ORACLEDIRECTORYSERVER("OracleDirectoryServer"),
	AZURE_AD("Azure_AD");

	private final String name;

	DirectoryTypesEnum(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * A null argument gives false, because equalsIgnoreCase(null) is false. For example,
	 * "activedirectory_2019" matches ACTIVEDIRECTORY_2019, while "OpenLDAP" matches none of the
	 * compared entries.
	 */
	public static boolean isActiveDirectoryType(String serverType)
	{
		return ACTIVEDIRECTORY_2008.toString().equalsIgnoreCase(serverType)
				|| ACTIVEDIRECTORY_2012.toString().equalsIgnoreCase(serverType)
				|| ACTIVEDIRECTORY_2016.toString().equalsIgnoreCase(serverType)
				|| ACTIVEDIRECTORY_2019.toString().equalsIgnoreCase(serverType)
				|| ACTIVEDIRECTORY_2022.toString().equalsIgnoreCase(serverType)
				|| LDS_2008.toString().equalsIgnoreCase(serverType)
				|| LDS_2012.toString().equalsIgnoreCase(serverType)
				|| AZURE_AD.toString().equalsIgnoreCase(serverType);
	}
}
