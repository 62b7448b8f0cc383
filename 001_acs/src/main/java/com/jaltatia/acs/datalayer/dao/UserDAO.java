package com.jaltatia.acs.datalayer.dao;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.jaltatia.acs.domain.User;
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
}
