package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncDeletedUserWarnSetting;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserDetail;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserWarnDetail;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.Map;

/**
 * DeletedUserStore interface instance is used to provide an abstract view for
 * operations like find, update, insert, delete operations for deleted user
 * group. The implementation of {@link DeletedUserStore} performs operations in
 * underlying schema independently.
 * 
 */
public interface DeletedUserStore {

	/**
	 * Method to update all the deleted usres data.
	 * 
	 * @param deletedUsers
	 *            the deleted users
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateDeletedUsers(List<DeletedUser> deletedUsers) throws CommonDataStoreException;

	/**
	 * Update all deleted user details from a list.
	 *
	 * @param deletedUsersValues
	 *            the deleted users values
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateDeletedUsers(Map<DeletedUser, DeletedUser.Operation> deletedUsersValues) throws CommonDataStoreException;

	/**
	 * Method to fetch all the deleted users.
	 *
	 * @return the deleted users
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<DeletedUser> getDeletedUsers() throws CommonDataStoreException;

	/**
	 * Update deleted users.
	 *
	 * @param deletedUser
	 *            the deleted user
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateDeletedUsers(DeletedUser deletedUser) throws CommonDataStoreException;

	/**
	 * Delete a deleted user value from DeletedUserTable.
	 *
	 * @param deletedUser
	 *            Delete a deleted user value and cm extension
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deletedFromDeletedUserTable(DeletedUser deletedUser) throws CommonDataStoreException;

	/**
	 * Inserts a record to track the system delete time for a particular CM
	 * extension.
	 *
	 * @param cmExtension
	 *            the cm extension on which the delete was done
	 * @param nodeIp
	 *            the node ip
	 * @param timestamp
	 *            deletion time
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void insertDeletedCmExtensionMapping(String cmExtension, String nodeIp, Long timestamp)
			throws CommonDataStoreException;

	/**
	 * Method to fetch all entries from DeletedCmExtensionAndTime table.
	 *
	 * @param nodeIp
	 *            the node ip
	 * @return a map containing cmExtension as key and creation_time as value
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	Map<String, Long> getDeletedExtensonTime(String nodeIp) throws CommonDataStoreException;

	/**
	 * Deletes a row from DeletedCmExtensionAndTime table.
	 *
	 * @param nodeIp
	 *            the node ip
	 * @param cmExtension
	 *            the cm extension
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteCmExtensionEntry(String nodeIp, String cmExtension) throws CommonDataStoreException;

	/**
	 * Insert ldap sync deleted user warn settings.
	 *
	 * @param warnSetting
	 *            the warn setting
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void insertLdapSyncDeletedUserWarnSettings(LDAPSyncDeletedUserWarnSetting warnSetting)
			throws CommonDataStoreException;

	/**
	 * Insert ldap sync identified deleted user warn details.
	 *
	 * @param warnDetail
	 *            the warn detail
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void insertLdapSyncIdentifiedDeletedUserWarnDetails(LDAPSyncIdentifiedDeletedUserWarnDetail warnDetail)
			throws CommonDataStoreException;

	/**
	 * Insert ldap sync identified deleted user detail.
	 *
	 * @param identifiedDetails
	 *            the identified details
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void insertLdapSyncIdentifiedDeletedUserDetails(List<LDAPSyncIdentifiedDeletedUserDetail> identifiedDetails)
			throws CommonDataStoreException;

	/**
	 * Get ldap sync deleted users warning settings.
	 *
	 * @return the ldap sync deleted user warn settings
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	LDAPSyncDeletedUserWarnSetting getLdapSyncDeletedUserWarnSettings() throws CommonDataStoreException;

	/**
	 * Get details of deleted user warnings for different ldap servers.
	 *
	 * @return a list having LDAPSyncIdentifiedDeletedUserWarnDetail instances
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<LDAPSyncIdentifiedDeletedUserWarnDetail> getLdapSyncIdentifiedDeletedUserWarnDetails()
			throws CommonDataStoreException;

	/**
	 * Get detail of deleted user warning for a ldap server having specified ldapServerId.
	 *
	 * @param ldapServerId
	 *            id to uniquely identify the ldap server in store
	 * @return the ldap sync identified deleted user warn detail
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	LDAPSyncIdentifiedDeletedUserWarnDetail getLdapSyncIdentifiedDeletedUserWarnDetail(String ldapServerId)
			throws CommonDataStoreException;

	/**
	 * Get details of deleted user for all ldap servers.
	 *
	 * @param ldapServerId
	 *            the ldap server id
	 * @return a list having {@link LDAPSyncIdentifiedDeletedUserDetail} instances
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<LDAPSyncIdentifiedDeletedUserDetail> getLdapSyncIdentifiedDeletedUserDetails(String ldapServerId)
			throws CommonDataStoreException;

	/**
	 * Delete ldap sync identified deleted user warn details.
	 *
	 * @param ldapServerId
	 *            the ldap server id
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteLdapSyncIdentifiedDeletedUserWarnDetails(String ldapServerId) throws CommonDataStoreException;

	/**
	 * Delete all ldap sync identified deleted user warn details.
	 *
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteAllLdapSyncIdentifiedDeletedUserWarnDetails() throws CommonDataStoreException;

	/**
	 * Delete ldap sync identified deleted user details.
	 *
	 * @param ldapServerId
	 *            the ldap server id
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteLdapSyncIdentifiedDeletedUserDetails(String ldapServerId) throws CommonDataStoreException;

	/**
	 * Update allow to delete at next sync warn details.
	 *
	 * @param idetifiedDeletedUserWarnDetails
	 *            the idetified deleted user warn details
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateAllowToDeleteInNextSyncWarnDetails(List<LDAPSyncIdentifiedDeletedUserWarnDetail> idetifiedDeletedUserWarnDetails)
			throws CommonDataStoreException;

	/**
	 * Update LDAP sync deleted warning settings.
	 *
	 * @param warnSetting
	 *            the warn setting
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateLDAPSyncDeletedWarningSettings(LDAPSyncDeletedUserWarnSetting warnSetting)
			throws CommonDataStoreException;
}
