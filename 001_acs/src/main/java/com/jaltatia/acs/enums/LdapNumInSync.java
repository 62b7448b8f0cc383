/*
 * Data-free constants; BOTH means the work and mobile numbers are synced together.
 */
package com.jaltatia.acs.enums;

/**
 * Which LDAP phone numbers are kept in sync with a Spaces user: the work number, the mobile number or both.
 */
public enum LdapNumInSync {
	WORK, MOBILE, BOTH;
}
