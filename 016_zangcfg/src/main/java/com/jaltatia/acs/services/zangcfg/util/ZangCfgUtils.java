/*
 * Thin wrappers over the directory provider held by SpacesCfgServiceContext, covering LDAP group,
 * text search, UID and primary-email lookups. Each provider call returns a map of user lists. Each
 * wrapper logs the query at finest level, discards the map keys, merges every list into one, drops
 * null entries and removes duplicates in first-seen order.
 */
package com.jaltatia.acs.services.zangcfg.util;

import com.jaltatia.acs.services.zangcfg.core.SpacesCfgServiceContext;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.directory.common.LdapUserData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class ZangCfgUtils
{
	private static final Logger LOGGER = LoggerManager.getLogger(ZangCfgUtils.class.getName());

	/**
	 * Passed as the limit argument to every one of the four provider calls.
	 */
	private static final long GROUP_USERS_LIMIT = 0L;

	public static List<LdapUserData> getDirectoryLdapGroupUsers(String distinguishedName) throws DirectoryException
	{
		Map<String, List<LdapUserData>> grp = SpacesCfgServiceContext.getDirectoryProvider().getDirectoryLdapGroupUsers(distinguishedName, GROUP_USERS_LIMIT, LDAPConstants.LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP);
		LOGGER.logBuilderFinest("getDirectoryLdapGroupUsers says ", grp);
		// A user listed under more than one key is kept once, and duplicate detection relies on
		// LdapUserData equality.
		return grp.values().stream().flatMap(Collection::stream).filter(Objects::nonNull).distinct().collect(Collectors.toList());

	}

	public static List<LdapUserData> searchLdapUsers(String searchText) throws DirectoryException
	{
		Map<String, List<LdapUserData>> users = SpacesCfgServiceContext.getDirectoryProvider().searchUsersInLdap(searchText, GROUP_USERS_LIMIT, LDAPConstants.LDAP_USERS_RETURN_ATTRIBUTES_ZANG_MAP);
		LOGGER.logBuilderFinest("searchLdapusers searchText ", searchText);
		LOGGER.logBuilderFinest("searchLdapusers result have records count ", users.size());

		return users.values().stream().flatMap(Collection::stream).filter(Objects::nonNull).distinct().collect(Collectors.toList());
	}

	public static List<LdapUserData> getLdapAttributeUID(String searchText) throws DirectoryException
	{
		// Unlike the search and group lookups, this call passes no return-attribute map, only the
		// limit and a false flag.
		Map<String, List<LdapUserData>> users = SpacesCfgServiceContext.getDirectoryProvider().getUidAttrIDValueFromLdap(searchText, GROUP_USERS_LIMIT, false);
		LOGGER.logBuilderFinest("getLdapAttributeUID searchText ", searchText);
		LOGGER.logBuilderFinest("getLdapAttributeUID result have records count ", users.size());

		return users.values().stream().flatMap(Collection::stream).filter(Objects::nonNull).distinct().collect(Collectors.toList());
	}

	public static boolean isLdapUser(String email) throws DirectoryException
	{
		// Only the email and the limit go to the provider here, with no attribute map.
		Map<String, List<LdapUserData>> users = SpacesCfgServiceContext.getDirectoryProvider().searchUserByPrimaryEmailinLdap(email, GROUP_USERS_LIMIT);
		LOGGER.logBuilderFinest("isLdapUser searchText ", email);
		LOGGER.logBuilderFinest("isLdapUser result have records count ", users.size());

		// Returns true when at least one non-null user comes back. For example, a single email key
		// whose list holds only null gives an empty merged list and so false.
		return !CommonUtils.isCollectionNullOrEmpty(users.values().stream().flatMap(Collection::stream).filter(Objects::nonNull).distinct().collect(Collectors.toList()));
	}
}
