/*
 * Stores person records, and the lookups built from them, in keyspace acs. A record is a JSON
 * document in persons, one row per person id and contact source. save also writes one
 * persons_by_owner entry per record and one persons_by_email entry per email NetID. Deletes read
 * the record first so they can remove those entries too. Token-range methods page through whole
 * tables in batches, re-reading whole any partition that the row limit cuts. All statements are
 * prepared once in the constructor and shared by the methods, which wrap store failures in
 * CEException with Error_CE_9001 unless they declare CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PERSONS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PERSONS_BY_EMAIL;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PERSONS_BY_OWNER;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PERSON_ATTRIBUTE_INDEX;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.PROGRAM_STATUS;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.datalayer.common.PersonIndexType;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.PersonIndex;
import com.jaltatia.acs.domain.PersonIndexStrictMatch;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.enums.DataIntegrityRule;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the person records (keyspace acs). The record itself is kept as JSON in
 * persons; persons_by_owner, persons_by_email and person_attribute_index are the per-user lookups.
 */
public class PersonDAOImpl extends AbstractCassandraDataStoreBase implements PersonDAO {

	private static final Logger LOGGER = LoggerManager.getLogger(PersonDAOImpl.class.getName());
	/**
	 * Category of the NetIDs treated as email addresses: save indexes them, and the email lookup
	 * and deleteRecords read them.
	 */
	private static final byte EMAIL_CATEGORY = 2;

	private final CassandraPreparedStatement insertPerson;
	private final CassandraPreparedStatement insertOwner;
	private final CassandraPreparedStatement insertEmail;
	private final CassandraPreparedStatement selectPerson;
	private final CassandraPreparedStatement selectByOwner;
	private final CassandraPreparedStatement selectByEmail;
	private final CassandraPreparedStatement updateReady;
	private final CassandraPreparedStatement updatePpmData;
	private final CassandraPreparedStatement selectPpmData;
	private final CassandraPreparedStatement insertProgramStatus;
	private final CassandraPreparedStatement insertAttribute;
	private final CassandraPreparedStatement deleteAttribute;
	/**
	 * Pages person ids by token(person_id), selecting that token as tk so the next page can start
	 * after the last row read.
	 */
	private final CassandraPreparedStatement selectIdsAfterToken;
	private final CassandraPreparedStatement selectPersonRecord;
	private final CassandraPreparedStatement deletePersonRecord;
	private final CassandraPreparedStatement deletePersonRows;
	private final CassandraPreparedStatement deleteOwnerRow;
	private final CassandraPreparedStatement deleteEmailRow;
	private final CassandraPreparedStatement deleteEmailRows;
	private final CassandraPreparedStatement selectEmailRowsOfUser;
	/**
	 * Like selectIdsAfterToken but with the record columns, so each row can become a Person.
	 */
	private final CassandraPreparedStatement selectPersonsAfterToken;
	/**
	 * Each AfterToken/OfToken pair serves allRowsAfterToken: the first pages through partitions
	 * above a token, the second re-reads one partition whole.
	 */
	private final CassandraPreparedStatement selectOwnerRowsAfterToken;
	private final CassandraPreparedStatement selectOwnerRowsOfToken;
	private final CassandraPreparedStatement selectEmailRowsAfterToken;
	private final CassandraPreparedStatement selectEmailRowsOfToken;

	public PersonDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insertPerson = prepare(QueryBuilder.insertInto(KEYSPACE, PERSONS).value("person_id", QueryBuilder.bindMarker())
				.value("contact_src", QueryBuilder.bindMarker()).value("owner_user_id", QueryBuilder.bindMarker())
				.value("data", QueryBuilder.bindMarker()));
		insertOwner = prepare(QueryBuilder.insertInto(KEYSPACE, PERSONS_BY_OWNER)
				.value("owner_user_id", QueryBuilder.bindMarker()).value("person_id", QueryBuilder.bindMarker())
				.value("contact_src", QueryBuilder.bindMarker()).value("ready_to_merge", QueryBuilder.bindMarker()));
		insertEmail = prepare(QueryBuilder.insertInto(KEYSPACE, PERSONS_BY_EMAIL)
				.value("owner_user_id", QueryBuilder.bindMarker()).value("email", QueryBuilder.bindMarker())
				.value("person_id", QueryBuilder.bindMarker()).value("contact_src", QueryBuilder.bindMarker()));
		selectPerson = prepare(QueryBuilder.select().all().from(KEYSPACE, PERSONS)
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker())));
		selectByOwner = prepare(QueryBuilder.select().all().from(KEYSPACE, PERSONS_BY_OWNER)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker())));
		selectByEmail = prepare(QueryBuilder.select().all().from(KEYSPACE, PERSONS_BY_EMAIL)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("email", QueryBuilder.bindMarker())));
		// Changes only ready_to_merge, and needs the whole key of owner, person id and source.
		// Being a CQL update, it writes the row even if it was absent.
		updateReady = prepare(QueryBuilder.update(KEYSPACE, PERSONS_BY_OWNER)
				.with(QueryBuilder.set("ready_to_merge", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		// Sets ppm_data on the row of a person and source. Since a CQL update upserts, it can
		// create a row with no data, the kind of row toPerson maps to null.
		updatePpmData = prepare(QueryBuilder.update(KEYSPACE, PERSONS)
				.with(QueryBuilder.set("ppm_data", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		selectPpmData = prepare(QueryBuilder.select("ppm_data").from(KEYSPACE, PERSONS)
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		insertProgramStatus = prepare(QueryBuilder.insertInto(KEYSPACE, PROGRAM_STATUS)
				.value("program", QueryBuilder.bindMarker()).value("status", QueryBuilder.bindMarker())
				.value("updated", QueryBuilder.bindMarker()));
		insertAttribute = prepare(QueryBuilder.insertInto(KEYSPACE, PERSON_ATTRIBUTE_INDEX)
				.value("owner_user_id", QueryBuilder.bindMarker()).value("attr_type", QueryBuilder.bindMarker())
				.value("attr_value", QueryBuilder.bindMarker()).value("person_id", QueryBuilder.bindMarker())
				.value("contact_src", QueryBuilder.bindMarker()));
		deleteAttribute = prepare(QueryBuilder.delete().from(KEYSPACE, PERSON_ATTRIBUTE_INDEX)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("attr_type", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("attr_value", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("person_id", QueryBuilder.bindMarker())));
		selectIdsAfterToken = prepare(QueryBuilder.select().column("person_id").fcall("token", QueryBuilder.column("person_id"))
				.as("tk").from(KEYSPACE, PERSONS).where(QueryBuilder.gt(QueryBuilder.token("person_id"), QueryBuilder.bindMarker()))
				.limit(QueryBuilder.bindMarker()));
		selectPersonRecord = prepare(QueryBuilder.select().all().from(KEYSPACE, PERSONS)
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		deletePersonRecord = prepare(QueryBuilder.delete().from(KEYSPACE, PERSONS)
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		deletePersonRows = prepare(QueryBuilder.delete().from(KEYSPACE, PERSONS)
				.where(QueryBuilder.eq("person_id", QueryBuilder.bindMarker())));
		deleteOwnerRow = prepare(QueryBuilder.delete().from(KEYSPACE, PERSONS_BY_OWNER)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		deleteEmailRow = prepare(QueryBuilder.delete().from(KEYSPACE, PERSONS_BY_EMAIL)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("email", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
		deleteEmailRows = prepare(QueryBuilder.delete().from(KEYSPACE, PERSONS_BY_EMAIL)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("email", QueryBuilder.bindMarker())));
		selectEmailRowsOfUser = prepare(QueryBuilder.select().all().from(KEYSPACE, PERSONS_BY_EMAIL)
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker())));
		selectPersonsAfterToken = prepare(QueryBuilder.select().column("person_id").column("contact_src")
				.column("owner_user_id").column("data").fcall("token", QueryBuilder.column("person_id")).as("tk")
				.from(KEYSPACE, PERSONS).where(QueryBuilder.gt(QueryBuilder.token("person_id"), QueryBuilder.bindMarker()))
				.limit(QueryBuilder.bindMarker()));
		selectOwnerRowsAfterToken = prepare(tokenScan(PERSONS_BY_OWNER).where(QueryBuilder.gt(QueryBuilder.token("owner_user_id"),
				QueryBuilder.bindMarker())).limit(QueryBuilder.bindMarker()));
		selectOwnerRowsOfToken = prepare(tokenScan(PERSONS_BY_OWNER).where(QueryBuilder.eq(QueryBuilder.token("owner_user_id"),
				QueryBuilder.bindMarker())));
		selectEmailRowsAfterToken = prepare(tokenScan(PERSONS_BY_EMAIL).where(QueryBuilder.gt(QueryBuilder.token("owner_user_id"),
				QueryBuilder.bindMarker())).limit(QueryBuilder.bindMarker()));
		selectEmailRowsOfToken = prepare(tokenScan(PERSONS_BY_EMAIL).where(QueryBuilder.eq(QueryBuilder.token("owner_user_id"),
				QueryBuilder.bindMarker())));
	}

	/**
	 * Selects owner_user_id, the email (for the email table only), person_id, contact_src and
	 * token(owner_user_id) as tk. Both index tables therefore share the same paging code and row
	 * readers.
	 */
	private static com.datastax.driver.core.querybuilder.Select tokenScan(String table) {
		com.datastax.driver.core.querybuilder.Select.Selection selection = QueryBuilder.select().column("owner_user_id");
		if (PERSONS_BY_EMAIL.equals(table)) {
			selection = selection.column("email");
		}
		return selection.column("person_id").column("contact_src").fcall("token", QueryBuilder.column("owner_user_id"))
				.as("tk").from(KEYSPACE, table);
	}

	/**
	 * Uses the base class's session factory, which the super call has set before any statement is
	 * prepared.
	 */
	private CassandraPreparedStatement prepare(com.datastax.driver.core.RegularStatement statement) {
		return new CassandraPreparedStatement(getSessionFactory(), statement);
	}

	@Override
	public void save(Collection<Person> persons) throws CEException {
		if (persons == null) {
			return;
		}
		try {
			for (Person person : persons) {
				// A person id of 0 means unassigned. A random id is taken from the high bits of a
				// random UUID with the sign bit cleared, so it is never negative. The caller's
				// object is changed and keeps the new id.
				if (person.getPersonID() == 0) {
					person.setPersonID(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
				}
				// Records without a modification time get the current time before they are
				// serialised, so the JSON carries it.
				if (person.getLastModifiedTime() == null) {
					person.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
				}
				String source = person.getContactSrc();
				// The JSON is written after the id and time are set, so the stored document
				// contains both.
				executeBase(insertPerson, person.getPersonID(), source, person.getOwnerUserID(), PojoMapper.toJson(person, false));
				// Every saved record is indexed under its owner as ready to merge, even if its
				// flag was reset before.
				executeBase(insertOwner, person.getOwnerUserID(), person.getPersonID(), source, Boolean.TRUE);
				if (person.getNetIDs() != null) {
					for (NetID netId : person.getNetIDs()) {
						// Addresses are indexed in lower case with Locale.ROOT, so lookups must
						// lower-case them the same way. NetIDs of other categories and null values
						// are not indexed.
						if (netId.getCategory() == EMAIL_CATEGORY && netId.getValue() != null) {
							executeBase(insertEmail, person.getOwnerUserID(), netId.getValue().toLowerCase(Locale.ROOT),
									person.getPersonID(), source);
						}
					}
				}
			}
		} catch (CommonDataStoreException | IOException e) {
			// Each write is a separate statement, so a failure partway leaves earlier persons, and
			// possibly part of the current one's entries, stored.
			LOGGER.logException(e, "Failed to save persons");
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save persons", e);
		}
	}

	@Override
	public Person get(Long personId) throws CommonDataStoreException {
		// A person id partition can hold one row per source. The first row that yields a Person is
		// returned, and rows without a record are skipped.
		for (Row row : executeBase(selectPerson, personId)) {
			Person person = toPerson(row);
			if (person != null) {
				return person;
			}
		}
		return null;
	}

	@Override
	public List<Person> get(Set<Long> personIds) throws CEException {
		try {
			return records(personIds);
		} catch (CommonDataStoreException e) {
			throw failure("read persons " + personIds, e);
		}
	}

	/**
	 * Reads every row of each id's partition, so a person with several sources yields several
	 * Person objects; a null set gives an empty list.
	 */
	private List<Person> records(Set<Long> personIds) throws CommonDataStoreException {
		List<Person> persons = new ArrayList<Person>();
		if (personIds != null) {
			for (Long personId : personIds) {
				for (Row row : executeBase(selectPerson, personId)) {
					addIfRecord(persons, toPerson(row));
				}
			}
		}
		return persons;
	}

	@Override
	public Set<Long> getReadyToMergePersonIds(Long userId, List<String> sources) throws CEException {
		// The LinkedHashSet keeps the order in which rows arrive and collapses an id listed under
		// several sources.
		Set<Long> ids = new LinkedHashSet<Long>();
		try {
			for (Row row : executeBase(selectByOwner, userId)) {
				// Sources match without regard to case, and only rows flagged ready to merge are
				// taken.
				if (row.getBool("ready_to_merge") && isListed(sources, row.getString("contact_src"))) {
					ids.add(row.getLong("person_id"));
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read persons ready to merge", e);
		}
		return ids;
	}

	private static boolean isListed(List<String> sources, String source) {
		// A missing or empty source list means every source qualifies.
		if (sources == null || sources.isEmpty()) {
			return true;
		}
		for (String listed : sources) {
			if (listed != null && listed.equalsIgnoreCase(source)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetReadyToMergeStatus(long userId, Set<String> sources, Map<String, List<Long>> sourcePidMap,
			boolean readyToMerge) throws CEException {
		// Either argument null is a no-op; sources without ids in the map, and a null source, are
		// skipped.
		if (sources == null || sourcePidMap == null) {
			return;
		}
		try {
			for (String source : sources) {
				List<Long> personIds = sourcePidMap.get(source);
				if (source == null || personIds == null) {
					continue;
				}
				for (Long personId : personIds) {
					// Bind order is the new flag, then owner, person id and source, as the
					// prepared update expects.
					executeBase(updateReady, readyToMerge, userId, personId, source);
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to reset the ready to merge flag", e);
		}
	}

	@Override
	public void savePpmData(long personId, String contactSource, String ppmDataJson) throws CEException {
		try {
			executeBase(updatePpmData, ppmDataJson, personId, contactSource);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save the PPM data", e);
		}
	}

	@Override
	public String getPpmData(long personId, String contactSource) throws CEException {
		try {
			// The lookup needs both the person id and the source; getStringColumnValue reads
			// ppm_data from the single row found.
			return getStringColumnValue(getSingleRowBase(executeBase(selectPpmData, personId, contactSource)), "ppm_data");
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the PPM data of person " + personId, e);
		}
	}

	@Override
	public void setProgramStatus(String programName, String status) throws CEException {
		try {
			// The status is stamped with the current time as a java.util.Date.
			executeBase(insertProgramStatus, programName, status, new Date());
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save the program status", e);
		}
	}

	@Override
	public void insertAttributeInIndex(long personId, long ownerUserId, String indexType, String value,
			String contactSource) throws CommonDataStoreException {
		// Bind order follows the insert: owner, type, value, person id, source.
		executeBase(insertAttribute, ownerUserId, indexType, value, personId, contactSource);
	}

	@Override
	public void deleteAttributeFromIndex(long personId, long ownerUserId, String indexType, String value)
			throws CommonDataStoreException {
		// The delete key has no source, matching deleteAttribute's WHERE clause.
		executeBase(deleteAttribute, ownerUserId, indexType, value, personId);
	}

	@Override
	public Set<Long> findAllPersonIdsUsingToken(Set<Long> ids, long token, int batchSize) throws CEException {
		try {
			// Starts after the given token, then moves to the tk of the last row read, so each
			// page continues where the previous one stopped.
			long last = token;
			while (true) {
				int read = 0;
				for (Row row : executeBase(selectIdsAfterToken, last, batchSize)) {
					// A full page may stop inside a partition, and the next page's > token skips
					// that partition's remaining rows. Their person id is already in the set, so
					// no id is lost.
					ids.add(row.getLong("person_id"));
					last = row.getLong("tk");
					read++;
				}
				// A page shorter than batchSize means the table end was reached; for example, with
				// batchSize 100 a page of 37 rows ends the scan. The caller's set is filled in
				// place and returned.
				if (read < batchSize) {
					return ids;
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the person ids", e);
		}
	}

	@Override
	public Person findPersonByEmailAddress(Long userId, String email) throws CEException {
		try {
			List<Person> persons = findPersonsByEmailAddress(userId, email);
			// Returns the first match of findPersonsByEmailAddress, or null when there is none.
			return persons.isEmpty() ? null : persons.get(0);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to look up persons by email", e);
		}
	}

	@Override
	public List<Person> findPersonsByEmailAddress(Long userId, String email) throws CommonDataStoreException {
		List<Person> persons = new ArrayList<Person>();
		// A null user or email gives an empty list without touching the store.
		if (userId == null || email == null) {
			return persons;
		}
		// Index keys are stored lower-cased, so the address is lower-cased the same way before the
		// lookup.
		for (Row row : executeBase(selectByEmail, userId, email.toLowerCase(Locale.ROOT))) {
			// The index row names a person id and source; the person's partition is read and only
			// the row of that same source is used.
			for (Row personRow : executeBase(selectPerson, row.getLong("person_id"))) {
				if (row.getString("contact_src").equals(personRow.getString("contact_src"))) {
					Person person = toPerson(personRow);
					if (person == null) {
						continue;
					}
					// The index keeps addresses a person no longer holds; only current ones count.
					for (String held : person.getNetIDsByCategory(EMAIL_CATEGORY)) {
						if (email.equalsIgnoreCase(held)) {
							persons.add(person);
							break;
						}
					}
				}
			}
		}
		return persons;
	}

	/** Every record of the user's persons. */
	private List<Person> personsOfUser(long userId) throws CommonDataStoreException {
		List<Person> persons = new ArrayList<Person>();
		for (Row index : executeBase(selectByOwner, userId)) {
			// Each owner entry names a person id and source, and the record of exactly that pair
			// is read; an entry whose record is gone is skipped.
			Row row = getSingleRowBase(executeBase(selectPersonRecord, index.getLong("person_id"), index.getString("contact_src")));
			if (row != null) {
				addIfRecord(persons, toPerson(row));
			}
		}
		return persons;
	}

	/**
	 * Shared wrapper for the later methods: the message is "Failed to " followed by what.
	 */
	private static CEException failure(String what, Exception e) {
		return new CEException(Error_CE.Error_CE_9001, "Failed to " + what, e);
	}

	@Override
	public Set<Long> getPersonIdsByUserId(long userId) throws CEException {
		Set<Long> ids = new HashSet<Long>();
		try {
			for (Row row : executeBase(selectByOwner, userId)) {
				ids.add(row.getLong("person_id"));
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the person ids of user " + userId, e);
		}
		return ids;
	}

	@Override
	public List<Long> getPersonIdsBySource(long userId, ContactSource source, long lastPersonId, int limit)
			throws CEException {
		List<Long> ids = new ArrayList<Long>();
		try {
			for (Row row : executeBase(selectByOwner, userId)) {
				long personId = row.getLong("person_id");
				// Sources match without regard to case. A lastPersonId of 0 means no lower bound,
				// a limit of 0 or below means no limit, and repeated ids are skipped. Rows are
				// taken in index order, not sorted by id: rows 9, 5, 7 with lastPersonId 4 and
				// limit 2 give 9 and 5.
				if (source.name().equalsIgnoreCase(row.getString("contact_src")) && (lastPersonId == 0 || personId > lastPersonId)
						&& (limit <= 0 || ids.size() < limit) && !ids.contains(personId)) {
					ids.add(personId);
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the " + source + " person ids of user " + userId, e);
		}
		return ids;
	}

	@Override
	public Person getPersonByIdAndSource(long personId, String contactSource) throws CEException {
		try {
			Row row = getSingleRowBase(executeBase(selectPersonRecord, personId, contactSource));
			return row == null ? null : toPerson(row);
		} catch (CommonDataStoreException e) {
			throw failure("read the " + contactSource + " record of person " + personId, e);
		}
	}

	@Override
	public Map<Long, Long> getPersonToUserIdMap(Set<Long> personIds) throws CEException {
		Map<Long, Long> owners = new HashMap<Long, Long>();
		try {
			for (Long personId : personIds) {
				for (Row row : executeBase(selectPerson, personId)) {
					// The first row of the partition that has an owner wins. Persons with no such
					// row are absent from the map rather than mapped to null.
					if (!row.isNull("owner_user_id")) {
						owners.put(personId, row.getLong("owner_user_id"));
						break;
					}
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the owners of persons", e);
		}
		return owners;
	}

	@Override
	public List<Person> findPersonByContactIdentifier(Long userId, String contactIdentifier) throws CEException {
		List<Person> found = new ArrayList<Person>();
		try {
			// Scans every record of the user and compares contact identifiers without regard to
			// case; a null identifier matches nothing.
			for (Person person : personsOfUser(userId)) {
				if (contactIdentifier != null && contactIdentifier.equalsIgnoreCase(person.getContactIdentifier())) {
					found.add(person);
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("look up persons by contact identifier", e);
		}
		return found;
	}

	@Override
	public List<Person> findPersons(Long userId, List<NetID> netIds) throws CEException {
		List<Person> found = new ArrayList<Person>();
		// With no identifiers to match, an empty list is returned without reading the store.
		if (netIds == null || netIds.isEmpty()) {
			return found;
		}
		try {
			for (Person person : personsOfUser(userId)) {
				if (holdsAny(person, netIds)) {
					found.add(person);
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("look up persons by identifiers", e);
		}
		return found;
	}

	private static boolean holdsAny(Person person, List<NetID> netIds) {
		if (person.getNetIDs() != null) {
			for (NetID held : person.getNetIDs()) {
				for (NetID wanted : netIds) {
					// A NetID matches when category and value are equal. Values are compared with
					// case, unlike in the email lookup.
					if (held.getCategory() == wanted.getCategory() && held.getValue() != null
							&& held.getValue().equals(wanted.getValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public Set<String> getAllCsContactIdsFromPersons(long userId) throws CEException {
		Set<String> ids = new HashSet<String>();
		try {
			for (Person person : personsOfUser(userId)) {
				// Null and empty ids are left out, and the set drops duplicates across records.
				if (person.getCsContactId() != null && !person.getCsContactId().isEmpty()) {
					ids.add(person.getCsContactId());
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the SM contact ids of user " + userId, e);
		}
		return ids;
	}

	@Override
	public void savePersonOnlyForLdap(List<Person> persons, Map<Long, Long> personIdToUserIdMap) throws CEException {
		for (Person person : persons) {
			// Only persons found in the map get a new owner; the rest keep theirs, and all are
			// then saved together with their index entries.
			Long owner = personIdToUserIdMap == null ? null : personIdToUserIdMap.get(person.getPersonID());
			if (owner != null) {
				person.setOwnerUserID(owner);
			}
		}
		save(persons);
	}

	@Override
	public void delete(Collection<Long> personIds) throws CEException {
		if (personIds == null || personIds.isEmpty()) {
			return;
		}
		try {
			// The records are read before any delete, because their owner, emails, city and
			// department name the index entries to remove. The HashSet drops repeated ids.
			deleteRecords(records(new HashSet<Long>(personIds)));
			for (Long personId : personIds) {
				// also the rows that hold only PPM data
				executeBase(deletePersonRows, personId);
			}
		} catch (CommonDataStoreException e) {
			throw failure("delete persons " + personIds, e);
		}
	}

	@Override
	public void deletePersonsByIdAndSource(List<Person> persons) throws CEException {
		try {
			List<Person> stored = new ArrayList<Person>();
			for (Person person : persons) {
				// Only the record of the given id and source is read. The stored copy, not the
				// caller's object, names the index entries to delete.
				Row row = getSingleRowBase(executeBase(selectPersonRecord, person.getPersonID(), person.getContactSrc()));
				if (row != null) {
					addIfRecord(stored, toPerson(row));
				}
			}
			deleteRecords(stored);
		} catch (CommonDataStoreException e) {
			throw failure("delete person records", e);
		}
	}

	/** Deletes the stored records and their owner, email and attribute index entries. */
	private void deleteRecords(List<Person> records) throws CommonDataStoreException {
		for (Person person : records) {
			long owner = person.getOwnerUserID();
			String source = person.getContactSrc();
			// Index entries are removed before the record, so if a step fails the record is still
			// there to be read again.
			executeBase(deleteOwnerRow, owner, person.getPersonID(), source);
			for (String email : person.getNetIDsByCategory(EMAIL_CATEGORY)) {
				// Addresses are lower-cased as save indexed them, so the delete hits the stored
				// key.
				executeBase(deleteEmailRow, owner, email.toLowerCase(Locale.ROOT), person.getPersonID(), source);
			}
			// City and department entries are removed only when set; the attribute delete key has
			// no source.
			if (person.getCity() != null) {
				executeBase(deleteAttribute, owner, PersonIndexType.CITY.name(), person.getCity(), person.getPersonID());
			}
			if (person.getDepartment() != null) {
				executeBase(deleteAttribute, owner, PersonIndexType.DEPARTMENT.name(), person.getDepartment(),
						person.getPersonID());
			}
			executeBase(deletePersonRecord, person.getPersonID(), source);
		}
	}

	@Override
	public List<Person> findAllRowsOfPersonsUsingToken(List<Person> persons, long token, int batchSize)
			throws CEException {
		try {
			long last = token;
			while (true) {
				// all() loads the page into memory so that its last row can be inspected.
				List<Row> batch = executeBase(selectPersonsAfterToken, last, batchSize).all();
				// A short or empty page is the end of the table; all its rows are taken, since no
				// partition can have been cut.
				if (batch.isEmpty() || batch.size() < batchSize) {
					for (Row row : batch) {
						addIfRecord(persons, toPerson(row));
					}
					return persons;
				}
				Row lastRow = batch.get(batch.size() - 1);
				// The next page starts after the last row's token.
				last = lastRow.getLong("tk");
				// The last partition of a full batch may be cut: its rows are read whole below.
				for (Row row : batch) {
					// Rows of the last partition are left out here and read whole just below, so
					// none is lost or added twice. For example, with batchSize 3 and tokens t1,
					// t2, t2, the t1 row is taken here and partition t2 is read by person id.
					if (row.getLong("tk") != last) {
						addIfRecord(persons, toPerson(row));
					}
				}
				// The last row's person id names the partition at token last.
				for (Row row : executeBase(selectPerson, lastRow.getLong("person_id"))) {
					addIfRecord(persons, toPerson(row));
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the persons", e);
		}
	}

	@Override
	public List<PersonIndex> findAllRowsOfPersonsIndexUsingToken(List<PersonIndex> rows, long token, int batchSize)
			throws CEException {
		try {
			for (Row row : allRowsAfterToken(selectOwnerRowsAfterToken, token, batchSize)) {
				// Each owner entry becomes a PersonIndex of owner, person id and source.
				rows.add(new PersonIndex(row.getLong("owner_user_id"), row.getLong("person_id"), row.getString("contact_src")));
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the person index", e);
		}
		return rows;
	}

	@Override
	public List<PersonIndexStrictMatch> findAllRowsOfPersonsIndexStrictMatchUsingToken(List<PersonIndexStrictMatch> rows,
			long token, int batchSize) throws CEException {
		try {
			for (Row row : allRowsAfterToken(selectEmailRowsAfterToken, token, batchSize)) {
				rows.add(toStrictMatch(row));
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the strict match index", e);
		}
		return rows;
	}

	@Override
	public Map<Long, List<PersonIndexStrictMatch>> findAllRowsOfPersonsIndexStrictMatchUsingToken(
			Map<Long, List<PersonIndexStrictMatch>> rows, long token, int batchSize) throws CEException {
		for (PersonIndexStrictMatch row : findAllRowsOfPersonsIndexStrictMatchUsingToken(
				new ArrayList<PersonIndexStrictMatch>(), token, batchSize)) {
			// Groups the strict-match rows by person id, appending to the caller's lists and
			// creating a list for each new id.
			rows.computeIfAbsent(row.getPersonId(), id -> new ArrayList<PersonIndexStrictMatch>()).add(row);
		}
		return rows;
	}

	/**
	 * Every row of a table partitioned by owner_user_id, read batchSize partitions' rows a time:
	 * the statement selects the rows of the partitions whose token is above the bound one.
	 */
	private List<Row> allRowsAfterToken(CassandraPreparedStatement statement, long token, int batchSize)
			throws CommonDataStoreException {
		List<Row> rows = new ArrayList<Row>();
		long last = token;
		while (true) {
			// Each page holds up to batchSize rows from the partitions whose token is above last.
			List<Row> batch = executeBase(statement, last, batchSize).all();
			if (batch.isEmpty()) {
				return rows;
			}
			long lastToken = batch.get(batch.size() - 1).getLong("tk");
			// A short page reaches the end of the table and holds only whole partitions, so it is
			// taken as is.
			if (batch.size() < batchSize) {
				rows.addAll(batch);
				return rows;
			}
			// The last partition of a full batch may be cut: its rows are read whole below.
			for (Row row : batch) {
				// For example, batchSize 4 with tokens a, b, c, c takes the a and b rows here and
				// all rows of c below.
				if (row.getLong("tk") != lastToken) {
					rows.add(row);
				}
			}
			// The partition-read statement is chosen by the identity of the page statement. Only
			// selectOwnerRowsAfterToken and selectEmailRowsAfterToken belong here; any other
			// statement falls to the email one.
			rows.addAll(executeBase(statement == selectOwnerRowsAfterToken ? selectOwnerRowsOfToken
					: selectEmailRowsOfToken, lastToken).all());
			// The next page starts after the partition just re-read.
			last = lastToken;
		}
	}

	private static PersonIndexStrictMatch toStrictMatch(Row row) {
		return new PersonIndexStrictMatch(row.getLong("owner_user_id"), row.getString("email"), row.getLong("person_id"),
				row.getString("contact_src"));
	}

	@Override
	public void deletePersonIndexRowWithoutRollback(PersonIndex row) throws CEException {
		try {
			// Removes only the owner entry; the record and its email entries stay.
			executeBase(deleteOwnerRow, row.getOwnerUserId(), row.getPersonId(), row.getContactSrc());
		} catch (CommonDataStoreException e) {
			throw failure("delete the person index row " + row, e);
		}
	}

	@Override
	public void deleteRowFromStrictMatchWithoutRollBack(String indexValue, long ownerUserId) throws CEException {
		try {
			// Deletes every entry under this owner and address, whatever person or source it
			// points to. The value is bound as given, not lower-cased.
			executeBase(deleteEmailRows, ownerUserId, indexValue);
		} catch (CommonDataStoreException e) {
			throw failure("delete the strict match rows of user " + ownerUserId, e);
		}
	}

	@Override
	public void deleteNonExistentPidsFromPersonIndex(long userId) throws CEException {
		try {
			// First pass: owner entries whose record for that person and source no longer exists
			// are removed.
			for (Row row : executeBase(selectByOwner, userId)) {
				long personId = row.getLong("person_id");
				String source = row.getString("contact_src");
				if (getSingleRowBase(executeBase(selectPersonRecord, personId, source)) == null) {
					LOGGER.logBuilderFine("Removing person ", personId, "/", source, " of user ", userId,
							" from the person index: the person no longer exists");
					executeBase(deleteOwnerRow, userId, personId, source);
				}
			}
			// Second pass: the same check for the email index, using each row's own key values for
			// the delete.
			for (Row row : executeBase(selectEmailRowsOfUser, userId)) {
				if (getSingleRowBase(executeBase(selectPersonRecord, row.getLong("person_id"), row.getString("contact_src"))) == null) {
					executeBase(deleteEmailRow, userId, row.getString("email"), row.getLong("person_id"),
							row.getString("contact_src"));
				}
			}
		} catch (CommonDataStoreException e) {
			throw failure("clean the person index of user " + userId, e);
		}
	}

	@Override
	public List<DataIntegrityRule> runDataIntegrityChecksOnStrictMatch(long userId, Map<Long, List<String>> pidEmailsMap)
			throws CEException {
		Set<DataIntegrityRule> violated = new LinkedHashSet<DataIntegrityRule>();
		Map<String, Set<Long>> indexed = new HashMap<String, Set<Long>>();
		try {
			for (Row row : executeBase(selectEmailRowsOfUser, userId)) {
				// Builds a map from address to person ids out of the user's email index, whose
				// addresses are stored lower-cased.
				indexed.computeIfAbsent(row.getString("email"), e -> new HashSet<Long>()).add(row.getLong("person_id"));
			}
		} catch (CommonDataStoreException e) {
			throw failure("read the strict match index of user " + userId, e);
		}
		// A null map is treated as empty, which reports no violations.
		Map<Long, List<String>> contacts = pidEmailsMap == null ? new HashMap<Long, List<String>>() : pidEmailsMap;
		for (Map.Entry<Long, List<String>> contact : contacts.entrySet()) {
			for (String email : contact.getValue()) {
				// Each address of each contact is lower-cased and must be indexed for that
				// contact's person id, else RULE_3 is recorded. For example, {7: ["A@x"]} needs
				// index key "a@x" to hold 7.
				Set<Long> personIds = email == null ? null : indexed.get(email.toLowerCase(Locale.ROOT));
				if (email != null && (personIds == null || !personIds.contains(contact.getKey()))) {
					violated.add(DataIntegrityRule.RULE_3);
				}
			}
		}
		for (Map.Entry<String, Set<Long>> entry : indexed.entrySet()) {
			for (Long personId : entry.getValue()) {
				List<String> emails = contacts.get(personId);
				// The reverse check: an indexed address of a person listed in the map must be
				// among that person's addresses, compared without case, else RULE_4 is recorded.
				// Persons absent from the map are not checked.
				if (emails != null && !containsIgnoreCase(emails, entry.getKey())) {
					violated.add(DataIntegrityRule.RULE_4);
				}
			}
		}
		// The LinkedHashSet reports each violated rule once, in the order first found.
		return new ArrayList<DataIntegrityRule>(violated);
	}

	private static boolean containsIgnoreCase(List<String> values, String value) {
		for (String held : values) {
			if (value.equalsIgnoreCase(held)) {
				return true;
			}
		}
		return false;
	}

	private static void addIfRecord(List<Person> persons, Person person) {
		if (person != null) {
			persons.add(person);
		}
	}

	/** The person of a record; null for a row that holds only PPM data (no person record of that source). */
	private Person toPerson(Row row) throws CommonDataStoreException {
		try {
			// When the mapper yields no person, as for the PPM-only rows the method comment
			// describes, null is returned.
			Person person = PojoMapper.fromJson(row.getString("data"), Person.class);
			if (person == null) {
				return null;
			}
			// The id and source come from the row's key columns and override whatever the JSON
			// holds.
			person.setPersonID(row.getLong("person_id"));
			person.setContactSrc(row.getString("contact_src"));
			return person;
		} catch (IOException e) {
			// A JSON read failure is reported as a store exception naming the person id.
			throw new CommonDataStoreException("Unreadable person " + row.getLong("person_id"), e);
		}
	}
}
