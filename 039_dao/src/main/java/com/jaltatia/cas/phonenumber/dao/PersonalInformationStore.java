package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Set;

/**
 * PersonalInformationStore interface provides a way to store and retrieve personal
 * profile information details for users.
 * 
 */
public interface PersonalInformationStore {

	/**
	 * Gets the entries from personal informatin table.
	 *
	 * @return the entries from personal informatin table
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> getEntriesFromPersonalInformatinTable() throws CommonDataStoreException;

	/**
	 * Method save personal information details in the repository.
	 * 
	 * @param personalInformationKeys
	 *            list of personal information keys
	 * @param lastSyncTime
	 *            last sync time
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void savePersonalInformationAttributes(List<PersonalInformationDetails> personalInformationKeys,
			long lastSyncTime) throws CommonDataStoreException;

	/**
	 * Retrieve all entries for the given sourceKey.
	 * 
	 * @param sourceKey
	 *            Source of the data
	 * @return Set of source identifiers
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> getEntriesFromPersonalInformatinForSourceKey(String sourceKey) throws CommonDataStoreException;

	/**
	 * Retrieve all entries for the given email.
	 * 
	 * @param email
	 *            the email
	 * @return Set of personal information
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> getPersonalInformationForEmail(String email) throws CommonDataStoreException;

	/**
	 * Delete personal information on source key.
	 *
	 * @param sourceKey
	 *            the source key
	 * @param sourceId
	 *            the source id
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deletePersonalInformationOnSourceKey(String sourceKey, String sourceId) throws CommonDataStoreException;

	/**
	 * Delete personal information from mapping table.
	 *
	 * @param email
	 *            the email
	 * @param sourceKey
	 *            the source key
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deletePersonalInformationFromMappingTable(String email, String sourceKey)
			throws CommonDataStoreException;

	/**
	 * Gets all the personal information attributes associated with any email id.
	 *
	 * @param email
	 *            the email
	 * @return the list of personal information attributes associated with any user
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> getPersonalInformationMappingOnEmail(String email) throws CommonDataStoreException;

	/**
	 * Method to fetch personal details on basis of source key and source id.
	 *
	 * @param sourceKey
	 *            the source key
	 * @param sourceId
	 *            the source id
	 * @return the personal information if matched on source basis
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Set<String> findPersonalInformationOnSourceKeyandSourceId(String sourceKey, String sourceId)
			throws CommonDataStoreException;

}
