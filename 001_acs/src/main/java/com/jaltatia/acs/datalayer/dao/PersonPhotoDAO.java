package com.jaltatia.acs.datalayer.dao;

import java.util.Set;

import com.jaltatia.acs.exceptions.CEException;

/**
 * Photos of the persons.
 */
public interface PersonPhotoDAO {

	/**
	 * Adds to ids the id of every person with a photo whose partition token is above the token,
	 * reading batchSize rows a time, and returns ids.
	 */
	Set<Long> getAllPersonIdsUsingToken(Set<Long> ids, long token, int batchSize) throws CEException;
}
