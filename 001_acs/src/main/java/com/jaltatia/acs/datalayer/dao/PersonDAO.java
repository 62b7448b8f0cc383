package com.jaltatia.acs.datalayer.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Person records of the users' contacts: one record per person id and source, each flagged
 * ready to merge when it changed since the last merge.
 */
public interface PersonDAO {

	/** Saves the persons (new ones get a person id) and flags them ready to merge. */
	void save(Collection<Person> persons) throws CEException;

	/** One stored record of the person (the first source), or null. */
	Person get(Long personId) throws CommonDataStoreException;

	/** Every stored record (all sources) of the given persons. */
	List<Person> get(Set<Long> personIds) throws CommonDataStoreException;

	/** Ids of the user's persons flagged ready to merge, from the given sources (all when empty). */
	Set<Long> getReadyToMergePersonIds(Long userId, List<String> sources) throws CEException;

	/** Sets the ready-to-merge flag of the listed persons of each source. */
	void resetReadyToMergeStatus(long userId, Set<String> sources, Map<String, List<Long>> sourcePidMap,
			boolean readyToMerge) throws CEException;

	/** Stores the user-editable PPM data (JSON) of a person record. */
	void savePpmData(long personId, String contactSource, String ppmDataJson) throws CEException;

	/** The PPM data (JSON) of a person record, or null. */
	String getPpmData(long personId, String contactSource) throws CommonDataStoreException;

	/** Records the status of a batch program such as the contact merge. */
	void setProgramStatus(String programName, String status) throws CEException;

	/** Adds the person to the user's index of an attribute (CITY, DEPARTMENT) value. */
	void insertAttributeInIndex(long personId, long ownerUserId, String indexType, String value,
			String contactSource) throws CommonDataStoreException;

	/** Removes the person from the user's index of an attribute value. */
	void deleteAttributeFromIndex(long personId, long ownerUserId, String indexType, String value)
			throws CommonDataStoreException;

	/**
	 * Adds to ids every person id whose partition token is above the token, reading batchSize
	 * rows a time, and returns ids.
	 */
	Set<Long> findAllPersonIdsUsingToken(Set<Long> ids, long token, int batchSize) throws CEException;

	/** Records of the user's persons holding this email address. */
	List<Person> findPersonByEmailAddress(Long userId, String email) throws CommonDataStoreException;
}
