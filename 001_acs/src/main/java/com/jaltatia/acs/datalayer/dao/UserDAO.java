/*
 * Users are known by an ACS user id, which may be mapped to a CS user id, and several maps
 * translate between the two. Around the user rows the contract keeps PPM sync states (NEW, FAILED,
 * REPAIR), the last nightly sync time, per-user audit locks, and queues of users awaiting manual
 * or forced integrity checks. It also keeps each user's integrity status and recorded rule
 * violations. Token batch reads let audits walk all users in token order and resume after the last
 * token seen.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.acs.domain.User;
import com.jaltatia.cas.drs.common.UpdatedContactData;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The ACS users (owners of contact lists).
 */
public interface UserDAO {

	/** Saves the user; with isNewUser an existing user of the same id is left untouched. */
	void saveUser(User user, boolean isNewUser) throws CEException;

	/** Saves (replaces) the users. */
	void save(Collection<User> users) throws CEException;

	/**
	 * Reads one user by ACS user id; the Collection overload below fetches many users in one call.
	 */
	User get(long userId) throws CEException;

	/** The users with these ids that exist. */
	Collection<User> get(Collection<Long> userIds) throws CEException;

	/** The users not yet synced from PPM (sync state NEW), user id by user id. */
	Map<Long, Long> getNewlyAddUsers() throws CEException;

	/** The users whose last PPM sync failed (sync state FAILED), user id by user id. */
	Map<Long, Long> getFailedUsers() throws CEException;

	/** The users marked for a repair sync (sync state REPAIR), user id by user id. */
	Map<Long, Long> getNighlyRepairUsers() throws CEException;

	/** For the mapped ones of the CS user ids, the time (ms) the user's contacts last changed on the SM. */
	Map<Long, Long> getCSUserIdAlongWithTimeModifiedOnSMSide(List<Long> csUserIds) throws CEException;

	/** Time (ms) of the last nightly sync of SM contact changes; 0 when it never ran or cannot be read. */
	long getLastSyncTime();

	/**
	 * Stores the value getLastSyncTime returns next. Unlike that getter, this setter can fail with
	 * CommonDataStoreException.
	 */
	void setLastSyncTime(long time) throws CommonDataStoreException;

	/** True when the (user community) keyspace exists. */
	boolean checkIfUserKeyspaceExists(String keyspace) throws CommonDataStoreException;

	/** The Session Managers (primary, secondary) of the users with these emails, by email. */
	Map<String, com.jaltatia.acs.domain.UserAuraProfile> getUserAuraProfileByEmailAddress(List<String> emails)
			throws CEException;

	/**
	 * Every ACS user id in one list; the token overload below reads the same ids in batches.
	 */
	List<Long> getAllUserIds() throws CEException;

	/**
	 * Adds to ids every user id whose partition token is above the token, reading batchSize rows a
	 * time, and returns ids.
	 */
	Set<Long> getAllUserIds(Set<Long> ids, long token, int batchSize) throws CEException;

	/** Ids of the users whose contact add/update status is {@code status}. */
	List<Long> getUserIdForFailedUser(String status) throws CommonDataStoreException;

	/** Sets the contact add/update status of a user, replacing the one it had. */
	void setContactAddUpdateStatus(Long userId, String status) throws CommonDataStoreException;

	/** The users with the given emails, by email; emails of no user are left out. */
	Map<String, User> findUsersByEmails(List<String> emails) throws CommonDataStoreException;

	/** Submits users for a manual contact integrity check (taken by the next manual run). */
	void submitUsersForContactIntegrity(List<User> users) throws CommonDataStoreException;

	/** Stores the changed SM and CM addresses of AADS contacts (by login name). */
	void updateSMAndCMAddress(UpdatedContactData updatedContactData) throws CEException;

	/**
	 * CS user ids of the mapped users by their last DRS sync time, oldest time first (sync states
	 * of {@link com.jaltatia.acs.datalayer.common.PPMSyncStatus} come before real times).
	 */
	Map<Long, List<Long>> userAndLastDrsSyncTimeOfUser() throws CommonDataStoreException;

	/** ACS user ids by CS user id, for the given CS user ids that are mapped. */
	Map<Long, Long> getUserIdsByCSUserIdList(List<Long> csUserIds) throws CEException;

	/** The ACS user id mapped to a CS user id; 0 when the CS user is not mapped. */
	long getUserIdByCSUserId(long csUserId) throws CEException;

	/** The users queued for a manual data integrity check. */
	List<com.jaltatia.acs.datalayer.common.UserInfo> getAllManualIntegrityCheckUsers() throws CEException;

	/** The users queued for a forced data integrity check. */
	List<com.jaltatia.acs.datalayer.common.UserInfo> getAllForcedIntegrityCheckUsers() throws CEException;

	/**
	 * Takes these ACS user ids off the manual check queue that getAllManualIntegrityCheckUsers
	 * reads.
	 */
	void deleteManualIntegrityCheckUsers(Collection<Long> userIds) throws CEException;

	/**
	 * Takes these ACS user ids off the forced check queue that getAllForcedIntegrityCheckUsers
	 * reads.
	 */
	void deleteForcedIntegrityCheckUsers(Collection<Long> userIds) throws CEException;

	/** The email of the user; null when there is no such user. */
	String findEmailByUserId(long userId) throws CEException;

	/** Up to batchSize users whose partition token is above lastTokenId, in token order. */
	List<com.jaltatia.acs.common.UserBatchInfo> findUserBatch(long lastTokenId, int batchSize) throws CEException;

	/** ACS user id -> CS user id of the given users; unmapped users are left out. */
	Map<Long, Long> getCsUserIdsByUserIdList(List<Long> userIds) throws CEException;

	/**
	 * Every ACS user id from the users table, returned as a set.
	 */
	Set<Long> fetchAllUserIdsfromUsers() throws CEException;

	/** The whole CS user id -> ACS user id mapping. */
	Map<Long, Long> fetchCsUserToUserIdMap() throws CEException;

	/**
	 * Removes mapping rows by CS user id; these are the pairs that fetchCsUserToUserIdMap returns.
	 */
	void deleteRowsFromUserMapping(Set<Long> csUserIds) throws CEException;

	/** LOCK records the user as locked by the audit, UNLOCK removes the lock. */
	void updateUserLockStatus(long userId, String auditName, com.jaltatia.acs.enums.LockAction action) throws CEException;

	/**
	 * Users that hold an audit lock set through updateUserLockStatus with LOCK.
	 */
	Set<Long> getAllLockedUserIds() throws CEException;

	/**
	 * Records the user's data integrity status with a message; resetUserDataIntegrityStatus clears
	 * it.
	 */
	void saveUserDataIntegrityState(long userId, com.jaltatia.acs.enums.UserDataIntegrityStatus status, String message) throws CEException;

	/**
	 * Clears what saveUserDataIntegrityState recorded. This is separate from
	 * resetFaultyUserStatus, which clears rule violations.
	 */
	void resetUserDataIntegrityStatus(long userId) throws CEException;

	/** Records that the user violates the given data integrity rule. */
	void saveFaultyUserStatus(long userId, String rule, String email, String message) throws CEException;

	/** Forgets every rule violation recorded for the user. */
	void resetFaultyUserStatus(long userId) throws CEException;
}
