/*
 * Fixed lookup tables for directory searches, built once in the static initializer and wrapped
 * unmodifiable so callers can read but not change the maps. The phone map is filled by hand in a
 * fixed order. The three return-attribute maps get one entry per DirectoryTypesEnum constant,
 * keyed by its toString value, with the attributes chosen by whether that name marks an Active
 * Directory-style directory.
 */
package com.jaltatia.cas.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Attribute names and per-directory-type LDAP return attributes used by the directory searches.
 * The maps are keyed by the directory type names of {@link DirectoryTypesEnum}.
 */
public final class LDAPConstants {

	/** Search criterion names, lower-cased, as compared by the request checks. */
	public static final String EMAIL_ADDRESS_LOWER_CASE = "emailaddress";
	public static final String IM_HANDLE_LOWER_CASE = "imhandle";

	/** The criteria an "ALL" search is expanded to. */
	public static final List<String> GROUP_CRITERIA_LIST = Collections.unmodifiableList(
			Arrays.asList("Displayname", "EmailAddressGroup", "IMAddressGroup", "PhoneNumberGroup"));

	/** Contact phone types in display order. */
	public static final List<String> PHONE_TYPE_LIST = Collections.unmodifiableList(
			Arrays.asList("work", "mobile", "home", "fax", "pager", "other"));

	/** Sub-type of a contact phone for each System Manager phone label. */
	public static final Map<String, String> SMGR_PHONE_TYPE_SUBTYPE_MAP;

	/** Attributes read from a group entry; the first one names the group. */
	public static final Map<String, String[]> LDAP_GROUP_RETURN_ATTRIBUTES_MAP;

	/** Attributes read from a user entry to find the groups the user belongs to. */
	public static final Map<String, String[]> LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP;

	/** The attribute holding an entry's distinguished name, read with the group members. */
	public static final Map<String, String> LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP;

	static {
		// LinkedHashMap keeps insertion order, so iterating the map yields the labels in the order
		// they are put below.
		Map<String, String> subtypes = new LinkedHashMap<>();
		subtypes.put("WorkPhone", "business");
		subtypes.put("HomePhone", "home");
		subtypes.put("MobilePhone", "mobile");
		subtypes.put("FaxNumber", "fax");
		subtypes.put("Pager", "pager");
		subtypes.put("OtherBusinessPhone", "otherBusiness");
		subtypes.put("OtherHomePhone", "otherHome");
		subtypes.put("OtherMobilePhone", "otherMobile");
		subtypes.put("OtherPager", "otherPager");
		SMGR_PHONE_TYPE_SUBTYPE_MAP = Collections.unmodifiableMap(subtypes);

		Map<String, String[]> groupAttributes = new HashMap<>();
		Map<String, String[]> memberAttributes = new HashMap<>();
		Map<String, String> dnAttributes = new HashMap<>();
		for (DirectoryTypesEnum type : DirectoryTypesEnum.values()) {
			String name = type.toString();
			// Only the name prefix decides the choice: a type whose text starts with
			// "ActiveDirectory" or "LDS" gets the Active Directory attributes, and every other
			// type gets cn and entryDN.
			boolean activeDirectory = name.startsWith("ActiveDirectory") || name.startsWith("LDS");
			// A new array is made for each type, so no two keys share one array instance.
			groupAttributes.put(name, new String[] { "cn", "description" });
			// Active Directory keeps the primary group apart from memberOf: it is found from the
			// user's SID and primary group id.
			memberAttributes.put(name, activeDirectory ? new String[] { "memberOf", "objectSid", "primaryGroupID" }
					: new String[] { "cn" });
			dnAttributes.put(name, activeDirectory ? "distinguishedName" : "entryDN");
		}
		// Assigned after the loop so each final field refers to a complete map; put or remove on
		// it throws UnsupportedOperationException.
		LDAP_GROUP_RETURN_ATTRIBUTES_MAP = Collections.unmodifiableMap(groupAttributes);
		LDAP_USER_MEMBER_RETURN_ATTRIBUTES_MAP = Collections.unmodifiableMap(memberAttributes);
		LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP = Collections.unmodifiableMap(dnAttributes);
	}

	private LDAPConstants() {
	}
}
