/*
 * Records are mostly keyed by company id and Spaces user id. Licensed users carry their licences
 * and a status. Staged users are grouped under a batch id. Pending work (transactions, deletions,
 * licence deallocations and licence changes) each sits in its own table and moves through
 * SpacesUserOperationStatus values via the update methods until the matching delete removes it.
 * Global user sync settings (interval, start date, last status) sit beside the per-company
 * configuration, and many calls throw CEException while the sync settings throw
 * CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jaltatia.acs.datalayer.common.SpacesCompanyPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesDeleteUserData;
import com.jaltatia.acs.datalayer.common.SpacesLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesLicensedUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesPendingBatch;
import com.jaltatia.acs.datalayer.common.SpacesStagingUserStatus;
import com.jaltatia.acs.datalayer.common.SpacesStagingUsersInfo;
import com.jaltatia.acs.datalayer.common.SpacesTransactionData;
import com.jaltatia.acs.datalayer.common.SpacesUserDeallocateLicenseInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserLicenseUpdateInfo;
import com.jaltatia.acs.datalayer.common.SpacesUserOperationStatus;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.enums.SpacesStatus;
import com.jaltatia.acs.enums.SpacesSyncStatus;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.SpacesConfLicenseInfo;
import com.jaltatia.cas.common.exception.SpacesSyncStopException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The Spaces configurations of the companies and the Spaces data kept for them: licensed users
 * and their licences, staged users and batches, transactions, deletions, licence changes and the
 * user sync settings.
 */
public interface ZangConfigDAO {

	/** Saves the configuration and returns it as stored. */
	ZangConfiguration save(ZangConfiguration configuration) throws CEException;

	/** Company id to company name of every configured company. */
	Map<String, String> getAllCompanies() throws CEException;

	/** The configuration of the company, or null. */
	ZangConfiguration getZangDetails(String companyId) throws CEException;

	/** Id of the first configured company, or null. */
	String getFirstCompanyID() throws CEException;

	/** Removes every company configuration. */
	void deleteZangConfiguration() throws CEException;

	/**
	 * Replaces the company's name and domains. Domains arrive as a List here, while
	 * ZangConfiguration holds them as an array.
	 */
	void updateSpacesCompanyInfo(String companyName, List<String> domains, String companyId) throws CEException;

	/**
	 * Records the last connection result as a status plus a message.
	 */
	void setSpacesConnectionStatus(String companyId, SpacesStatus status, String statusMessage) throws CEException;

	/**
	 * Stores the company's licence details; getCompanyLicenseDetails reads them back by company
	 * id.
	 */
	void saveCompanyLicenseDetails(SpacesConfLicenseInfo licenseInfo) throws CEException;

	SpacesConfLicenseInfo getCompanyLicenseDetails(String companyId) throws CEException;

	/** Spaces languages (true) or time zones (false): code to name. */
	Map<String, String> getLanguageORTimeZone(boolean languages) throws CEException;

	// user sync settings and status
	int getUserSyncAuditInterval() throws CommonDataStoreException;

	/**
	 * Sets the user sync interval in hours; getUserSyncAuditInterval reads it back.
	 */
	void setUserSyncAuditInterval(int hours) throws CommonDataStoreException;

	/**
	 * Start date of the user sync as a long; setUserSyncStartDate writes it.
	 */
	long getUserSyncStartDate() throws CommonDataStoreException;

	void setUserSyncStartDate(long startDate) throws CommonDataStoreException;

	/**
	 * Read back as a String, while setUserLastSyncStatus takes the SpacesSyncStatus enum.
	 */
	String getUserLastSyncStatus() throws CommonDataStoreException;

	void setUserLastSyncStatus(SpacesSyncStatus status) throws CommonDataStoreException;

	// licensed users and their licences
	void saveLicensedUser(SpacesUserInfo user) throws CEException;

	/**
	 * Changes a stored licensed user, whereas saveLicensedUser writes one.
	 */
	void updateLicensedUser(SpacesUserInfo user) throws CEException;

	/**
	 * One licensed user by company id and Spaces user id.
	 */
	SpacesUserInfo getLicensedUserInformation(String companyId, String zangUserId) throws CEException;

	/**
	 * An existence check on the same key.
	 */
	boolean isUserAlreadyExistLicensedUser(String companyId, String zangUserId) throws CEException;

	/**
	 * Every licensed user of the company, with basic fields only.
	 */
	List<SpacesUserInfo> getAllUsersWithBasicInfoForCompany(String companyId) throws CEException;

	/** Stops (SpacesSyncStopException) when a stop of the Spaces sync is requested meanwhile. */
	List<SpacesLicensedUserInfo> getZangLicensedUsers(String companyId) throws CEException, SpacesSyncStopException;

	/** Licensed users with their licences for the given user id to company id pairs. */
	List<SpacesLicensedUserInfo> getLicensedUsersDetails(HashMap<String, String> users) throws CEException;

	/** Primary email to Spaces user id of the company's licensed users. */
	Map<String, String> spacesUserEmailToIdMap(String companyId) throws CEException;

	/**
	 * Sets the status and message of one licensed user.
	 */
	void updateLicensedUserStatus(String companyId, String zangUserId, SpacesLicensedUserStatus status,
			String statusMessage) throws CEException;

	/**
	 * Applies the same status and message to every listed user.
	 */
	void updateLicensedUserStatus(List<SpacesUserInfo> users, SpacesLicensedUserStatus status, String statusMessage)
			throws CEException;

	/**
	 * Sets the aadsUpdatedLicense flag of one licensed user.
	 */
	void updateSpacesLicensedUserAADSUpdatedLicense(String companyId, String zangUserId, boolean aadsUpdatedLicense)
			throws CEException;

	/**
	 * Sets the user's group DN to empty.
	 */
	void updateGroupDnToEmpty(String companyId, String zangUserId) throws CEException;

	/** Removes the licensed user and its licences. */
	void deleteUserByUserID(String zangUserId, String companyId) throws CEException;

	/**
	 * Arguments come as Spaces user id then company id, the same order as deleteUserByUserID.
	 */
	void deleteLicensedUser(String zangUserId, String companyId) throws CEException;

	/**
	 * Adds one licence to the user under the company.
	 */
	void saveUserLicenseInfo(String zangUserId, String companyId, SpacesLicenseInfo licenseInfo) throws CEException;

	/**
	 * Looks up the user's licences by Spaces user id alone, without a company id.
	 */
	List<SpacesLicenseInfo> getAllLicensesForUser(String zangUserId) throws CEException;

	/**
	 * Removes one licence, identified by its licence id.
	 */
	void deleteUserLicenseInfo(String zangUserId, String companyId, String licenseId) throws CEException;

	// users changed in LDAP
	void saveUpdatedLDAPUserInfo(String zangUserId, String companyId, long updatedTime, String status)
			throws CEException;

	/** Spaces user id to company id of the users changed in LDAP. */
	HashMap<String, String> getLDAPUpdatedUsers() throws CEException;

	/**
	 * Drops the user from the LDAP-changed list, by Spaces user id only.
	 */
	void deleteLDAPUpdatedUser(String zangUserId) throws CEException;

	// staging and batches
	void saveUsersInfoToStaging(SpacesStagingUsersInfo user) throws CEException;

	/**
	 * Staged users of the company.
	 */
	List<SpacesStagingUsersInfo> getUsersInfoFromStagingTable(String companyId) throws CEException;

	/**
	 * Staged users belonging to one batch.
	 */
	List<SpacesStagingUsersInfo> getAllStagingUserInfoForBatch(long batchId) throws CEException;

	/**
	 * One staged user, keyed by batch id and email.
	 */
	SpacesStagingUsersInfo getStagingUserInfoByBatchAndEmail(long batchId, String email) throws CEException;

	/**
	 * Deletes the staged row with that batch id and email.
	 */
	void deleteStagingUserByBatchIdAndEmail(long batchId, String email) throws CEException;

	/**
	 * Sets one status and message on every listed staged user.
	 */
	void updateStagingUserStatus(List<SpacesStagingUsersInfo> users, SpacesStagingUserStatus status,
			String statusMessage) throws CEException;

	/**
	 * Pending batches; getAllCompaniesPendingBatches returns the per-company entries.
	 */
	List<SpacesPendingBatch> getAllPendingBatches() throws CEException;

	List<SpacesCompanyPendingBatch> getAllCompaniesPendingBatches() throws CEException;

	/**
	 * Removes a pending batch by id; deleteCompanyPendingBatch removes the per-company entry,
	 * which also needs the company id.
	 */
	void deletePendingBatch(long batchId) throws CEException;

	void deleteCompanyPendingBatch(String companyId, long batchId) throws CEException;

	// transactions
	void savePendingTransactionData(SpacesTransactionData transaction) throws CEException;

	/**
	 * Transactions saved by savePendingTransactionData and not yet deleted.
	 */
	List<SpacesTransactionData> getAllPendingTransactions() throws CEException;

	/**
	 * Removes one pending transaction by its id.
	 */
	void deletePendingTransaction(String transactionId) throws CEException;

	// deletions
	void saveDeletedUsersInfo(String companyId, String zangUserId, SpacesLicensedUserStatus status) throws CEException;

	/**
	 * Every deletion record, whether started or not, unlike getAllUsersFlaggedDeleted.
	 */
	List<SpacesDeleteUserData> getAllDeletedUsers() throws CEException;

	/** Deletions not yet started. */
	List<SpacesDeleteUserData> getAllUsersFlaggedDeleted() throws CEException;

	/** The licensed users of the company waiting to be deleted. */
	List<SpacesUserInfo> getAllDeletedUsersForCompany(String companyId) throws CEException;

	/**
	 * Moves the listed users' deletions to the given status and tags them with batchId.
	 */
	void updateDeletingUserStatus(List<SpacesUserInfo> users, long batchId, SpacesUserOperationStatus status)
			throws CEException;

	/**
	 * Removes the deletion record of one user.
	 */
	void deleteUserFromDeletedUserData(String zangUserId, String companyId) throws CEException;

	// licence deallocations
	List<SpacesUserDeallocateLicenseInfo> getAllUserLicenseDeallocationInfo() throws CEException;

	/**
	 * Deallocations still pending; getAllUserLicenseDeallocationInfo returns all of them.
	 */
	List<SpacesUserDeallocateLicenseInfo> getAllPendingUserLiceseDeallcationInfo() throws CEException;

	/**
	 * Sets the given status on each listed deallocation.
	 */
	void updateUserLicenseDeallocatedStatus(List<SpacesUserDeallocateLicenseInfo> infos,
			SpacesUserOperationStatus status) throws CEException;

	/** Removes the deallocation record; true when it existed. */
	boolean updateDeallocatedLicenseInfo(SpacesUserDeallocateLicenseInfo info) throws CEException;

	// licence changes
	List<SpacesUserLicenseUpdateInfo> getAllUsersWithUpdatedLicense() throws CEException;

	/**
	 * Sets the status of one licence change, keyed by company, user and old licence id, which is
	 * the same triple the SpacesUserLicenseUpdateInfo constructor takes.
	 */
	void updateChangedLicenseDataStatus(String companyId, String zangUserId, String oldLicenseId,
			SpacesUserOperationStatus status) throws CEException;

	/**
	 * Removes that licence change, identified by the same triple.
	 */
	void deleteChangedLicenseData(String companyId, String zangUserId, String oldLicenseId) throws CEException;
}
