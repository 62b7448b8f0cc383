package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserHandleInfo;
import com.jaltatia.cas.phonenumber.dao.common.UserNameData;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HandleStore interface instance is used to provide an abstract view for
 * operations like find, update, insert, delete operations for handle group. The
 * implementation of {@link HandleStore} performs operations in underlying
 * schema independently.
 * 
 */
public interface HandleStore {

	/** The Constant MAP_KEY_LDAP. */
	String MAP_KEY_LDAP = "LDAP";

	/** The Constant MAP_KEY_AURA. */
	String MAP_KEY_AURA = "AURA";

	/**
	 * Update handles.
	 *
	 * @param handles
	 *            the handles
	 * @param truncateTables
	 *            the truncate tables
	 * @param uuidCache
	 *            the uuid cache
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateHandlesAndNames(List<UserHandleInfo> handles, boolean truncateTables, Map<String, String> uuidCache)
			throws CommonDataStoreException;

	/**
	 * Gets the users data on partial name.
	 *
	 * @param nameType
	 *            the name type
	 * @param partialName
	 *            the partial name
	 * @param dirIds
	 *            the dir ids
	 * @return the users data on partial name
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> getUsersDataOnPartialName(String nameType, String partialName, List<String> dirIds) throws CommonDataStoreException;

	/**
	 * Find DN from source key.
	 *
	 * @param UUID
	 *            the uuid
	 * @param dirId
	 *            the dir id
	 * @return the string
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	String findDnFromSourceKey(String UUID, String dirId) throws CommonDataStoreException;

	/**
	 * Find users on handle.
	 *
	 * @param handle
	 *            the handle
	 * @param dirIds
	 *            the dir ids
	 * @param handleType
	 *            the handle type
	 * @param exactHandleMatch
	 *            the exact handle match
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findUsersOnHandle(String handle, List<String> dirIds, String handleType, boolean exactHandleMatch)
			throws CommonDataStoreException;

	/**
	 * Find users on name.
	 *
	 * @param name
	 *            the name
	 * @param dirIds
	 *            the dir ids
	 * @param typeOfName
	 *            the type of name
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findUsersOnName(String name, List<String> dirIds, String typeOfName)
			throws CommonDataStoreException;

	/**
	 * Truncate handle related data.
	 *
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void truncateHandleRelatedData() throws CommonDataStoreException;

	/**
	 * Find users on handle strict match.
	 *
	 * @param name
	 *            the name
	 * @param dirIds
	 *            the dir ids
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findUsersOnHandleStrictMatch(String name, List<String> dirIds) throws CommonDataStoreException;

	/**
	 * Gets UserNameData for every DN in the given set.
	 *
	 * @param dnSet
	 *            the set of DN for which UserNameData is required
	 * @return UserNameData for each DN value passed in the set
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, UserNameData> getNamesDataForDN(Set<String> dnSet) throws CommonDataStoreException;

	/**
	 * Delete handles by directory.
	 *
	 * @param dirId
	 *            the dir id
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteHandlesByDirectory(String dirId) throws CommonDataStoreException;

	/**
	 * Return email associated with UUID.
	 *
	 * @param uUID
	 *            the uuid
	 * @return the the email address associated with UUID
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	String findEmailForUUID(String uUID) throws CommonDataStoreException;

	/**
	 * Find UUID for email.
	 *
	 * @param email
	 *            the email address
	 * @return the uuid for which email belongs
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	String findUUIDForEmail(String email) throws CommonDataStoreException;

	/**
	 * Loads UUID to email mapping entries for caching.
	 *
	 * @return the entries cached
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, String> loadEntriesToCache() throws CommonDataStoreException;

	/**
	 * Find emails for dir key.
	 *
	 * @param userHandleInfo
	 *            the user handle info
	 * @return the sets the
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> findEmailsForDirKey(UserHandleInfo userHandleInfo) throws CommonDataStoreException;

	/**
	 * Find emails for dir key.
	 *
	 * @param key
	 *            the key
	 * @return the sets the
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> findEmailsForDirKey(SourceDataKey key) throws CommonDataStoreException;

	/**
	 * Removes the email to uniqu id for deleted users.
	 *
	 * @param email
	 *            the email
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void removeEmailToUniquIdForDeletedUsers(String email) throws CommonDataStoreException;

	/**
	 * Gets the entries from cache handle table.
	 *
	 * @return the entries from cache handle table
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, Map<String, SourceDataKey>> getEntriesFromCacheHandleTable() throws CommonDataStoreException;

	/**
	 * Gets the entries from cache handle table.
	 *
	 * @param normalizeEmails
	 *            the normalize emails
	 * @return the entries from cache handle table
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, Map<String, SourceDataKey>> getEntriesFromCacheHandleTable(boolean normalizeEmails)
			throws CommonDataStoreException;

	/**
	 * Delete user related old data.
	 *
	 * @param userHandleInfo
	 *            the user handle info
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteUserRelatedOldData(UserHandleInfo userHandleInfo) throws CommonDataStoreException;

	/**
	 * Normalize email.
	 *
	 * @param email
	 *            the email
	 * @return the string
	 */
	String normalizeEmail(String email);

}
