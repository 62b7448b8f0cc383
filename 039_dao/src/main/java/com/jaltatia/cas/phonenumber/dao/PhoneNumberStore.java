package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.common.UserPhoneNumberInfo;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PhoneNumberStore interface instance is used to provide an abstract view for
 * operations like find, update, insert, delete operations for phone number
 * group. The implementation of {@link PhoneNumberStore} performs operations in
 * underlying schema independently.
 * 
 */
public interface PhoneNumberStore {

	/**
	 * Update phone numbers.
	 *
	 * @param phoneNumbers
	 *            the phoneNumbers
	 * @param truncateTables
	 *            the truncate tables
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updatePhoneNumbers(List<UserPhoneNumberInfo> phoneNumbers, boolean truncateTables)
			throws CommonDataStoreException;

	/**
	 * Gets details aboout lastSyncTimes for all available directories.
	 *
	 * @return a map having dirID and sync time as name-value pair
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, Long> getAllDirectoriesLastSyncTime() throws CommonDataStoreException;

	/**
	 * Sets last sync Time for a given directory.
	 *
	 * @param dirId
	 *            the dir id
	 * @param lastSyncTime
	 *            the last sync time
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void setDirectoryLastSyncTime(String dirId, Long lastSyncTime) throws CommonDataStoreException;

	/**
	 * Find phone number details in serial.
	 *
	 * @param number
	 *            the number
	 * @param applicationNumbers
	 *            the application numbers
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findPhoneNumberDetailsInSerial(String number, List<String> applicationNumbers)
			throws CommonDataStoreException;

	/**
	 * Find phone number details in revese.
	 *
	 * @param number
	 *            the number
	 * @param applicationNumbers
	 *            the application numbers
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findPhoneNumberDetailsInRevese(String number, List<String> applicationNumbers)
			throws CommonDataStoreException;

	/**
	 * Truncate phone related data.
	 *
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void truncatePhoneRelatedData() throws CommonDataStoreException;

	/**
	 * Find phone number using exact pattern.
	 *
	 * @param pattern
	 *            the pattern
	 * @param applicationNumberSet
	 *            the application number set
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<QuickSearchResult> findPhoneNumberExactlyForURI(String pattern, List<String> applicationNumberSet)
			throws CommonDataStoreException;

	/**
	 * Delete on a particular contact source.
	 *
	 * @param contactSource
	 *            the contact source
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteBySourceId(String contactSource) throws CommonDataStoreException;

	/**
	 * Find all phone numbers for an user.
	 *
	 * @param key
	 *            the source data key of the user
	 * @return the set of phone numbers
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<PhoneNumberType> findAllPhoneNumbersForSourceKey(SourceDataKey key) throws CommonDataStoreException;

}
