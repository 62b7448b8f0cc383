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
	void saveUser(User user, boolean isNewUser) throws CommonDataStoreException;

	User get(long userId) throws CommonDataStoreException;

	/** The users with these ids that exist. */
	Collection<User> get(Collection<Long> userIds) throws CommonDataStoreException;

	List<Long> getAllUserIds() throws CommonDataStoreException;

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
}
