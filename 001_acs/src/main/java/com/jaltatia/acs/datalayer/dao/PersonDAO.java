/*
 * Stores contact person records keyed by person id plus contact source, together with their
 * per-user indexes: the person index, the email strict match index, and attribute indexes such as
 * CITY or DEPARTMENT. Saving persons flags them ready to merge. A merge reads
 * getReadyToMergePersonIds and then sets the flag through resetReadyToMergeStatus. The token
 * finders take an accumulator, a start token and a batch size, fill the accumulator and return it,
 * so a caller can scan a whole table. The delete and integrity methods let an audit drop dangling
 * index rows and report strict match rule violations.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.PersonIndex;
import com.jaltatia.acs.domain.PersonIndexStrictMatch;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.DataIntegrityRule;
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
	List<Person> get(Set<Long> personIds) throws CEException;

	/** Ids of the user's persons flagged ready to merge, from the given sources (all when empty). */
	Set<Long> getReadyToMergePersonIds(Long userId, List<String> sources) throws CEException;

	/** Sets the ready-to-merge flag of the listed persons of each source. */
	void resetReadyToMergeStatus(long userId, Set<String> sources, Map<String, List<Long>> sourcePidMap,
			boolean readyToMerge) throws CEException;

	/** Stores the user-editable PPM data (JSON) of a person record. */
	void savePpmData(long personId, String contactSource, String ppmDataJson) throws CEException;

	/** The PPM data (JSON) of a person record, or null. */
	String getPpmData(long personId, String contactSource) throws CEException;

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

	/** The first record of the user's persons holding this email address, or null. */
	Person findPersonByEmailAddress(Long userId, String email) throws CEException;

	/** Every record of the user's persons holding this email address. */
	List<Person> findPersonsByEmailAddress(Long userId, String email) throws CommonDataStoreException;

	/** Ids of the user's persons (all sources). */
	Set<Long> getPersonIdsByUserId(long userId) throws CEException;

	/**
	 * Ids of the user's persons that have a record of the source, in id order, after lastPersonId
	 * (0: from the start), at most limit of them (0: all).
	 */
	List<Long> getPersonIdsBySource(long userId, ContactSource source, long lastPersonId, int limit) throws CEException;

	/** The record of the person from the source, or null. */
	Person getPersonByIdAndSource(long personId, String contactSource) throws CEException;

	/** The owner user id of each of the persons that exists. */
	Map<Long, Long> getPersonToUserIdMap(Set<Long> personIds) throws CEException;

	/** Records of the user's persons whose contact identifier is this one. */
	List<Person> findPersonByContactIdentifier(Long userId, String contactIdentifier) throws CEException;

	/** Records of the user's persons holding any of these identifiers (same category and value). */
	List<Person> findPersons(Long userId, List<NetID> netIds) throws CEException;

	/** The SM (PPM) contact ids held by the user's persons. */
	Set<String> getAllCsContactIdsFromPersons(long userId) throws CEException;

	/**
	 * Saves the directory (LDAP) records of persons found for an LDAP sync, each owned by the user
	 * the map gives for its person id (else by the owner it carries).
	 */
	void savePersonOnlyForLdap(List<Person> persons, Map<Long, Long> personIdToUserIdMap) throws CEException;

	/** Deletes every record of the persons, with their index entries. */
	void delete(Collection<Long> personIds) throws CEException;

	/** Deletes the given records (person id and source) of persons, with their index entries. */
	void deletePersonsByIdAndSource(List<Person> persons) throws CEException;

	/** Every row of the person table, read batchSize rows a time from the token on, added to persons. */
	List<Person> findAllRowsOfPersonsUsingToken(List<Person> persons, long token, int batchSize) throws CEException;

	/** Every row of the per-user person index, read from the token on, added to rows. */
	List<PersonIndex> findAllRowsOfPersonsIndexUsingToken(List<PersonIndex> rows, long token, int batchSize)
			throws CEException;

	/** Every row of the strict match (email) index, read from the token on, added to rows. */
	List<PersonIndexStrictMatch> findAllRowsOfPersonsIndexStrictMatchUsingToken(List<PersonIndexStrictMatch> rows,
			long token, int batchSize) throws CEException;

	/** Every row of the strict match (email) index, read from the token on, added to rows by person id. */
	Map<Long, List<PersonIndexStrictMatch>> findAllRowsOfPersonsIndexStrictMatchUsingToken(
			Map<Long, List<PersonIndexStrictMatch>> rows, long token, int batchSize) throws CEException;

	/**
	 * Removes exactly the given person index row, with no rollback attempted. If it fails, the
	 * caller decides whether to retry. A row read by findAllRowsOfPersonsIndexUsingToken can be
	 * passed straight in, so an audit can delete stray entries it finds while scanning.
	 */
	void deletePersonIndexRowWithoutRollback(PersonIndex row) throws CEException;

	/** Deletes the user's strict match entries of the value. */
	void deleteRowFromStrictMatchWithoutRollBack(String indexValue, long ownerUserId) throws CEException;

	/** Deletes the user's person index and strict match entries whose person record no longer exists. */
	void deleteNonExistentPidsFromPersonIndex(long userId) throws CEException;

	/**
	 * Checks the user's strict match index against the email addresses of the user's contacts (by
	 * person id): the rules RULE_3 (an address without its entry) and RULE_4 (an entry of a contact
	 * not holding the address) that are violated.
	 */
	List<DataIntegrityRule> runDataIntegrityChecksOnStrictMatch(long userId, Map<Long, List<String>> pidEmailsMap)
			throws CEException;
}
