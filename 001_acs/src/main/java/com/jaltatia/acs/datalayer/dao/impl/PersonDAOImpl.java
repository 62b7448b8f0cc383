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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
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
	private final CassandraPreparedStatement selectIdsAfterToken;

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
		updateReady = prepare(QueryBuilder.update(KEYSPACE, PERSONS_BY_OWNER)
				.with(QueryBuilder.set("ready_to_merge", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("owner_user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("person_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_src", QueryBuilder.bindMarker())));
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
	}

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
				if (person.getPersonID() == 0) {
					person.setPersonID(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
				}
				if (person.getLastModifiedTime() == null) {
					person.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
				}
				String source = person.getContactSrc();
				executeBase(insertPerson, person.getPersonID(), source, person.getOwnerUserID(), PojoMapper.toJson(person, false));
				executeBase(insertOwner, person.getOwnerUserID(), person.getPersonID(), source, Boolean.TRUE);
				if (person.getNetIDs() != null) {
					for (NetID netId : person.getNetIDs()) {
						if (netId.getCategory() == EMAIL_CATEGORY && netId.getValue() != null) {
							executeBase(insertEmail, person.getOwnerUserID(), netId.getValue().toLowerCase(Locale.ROOT),
									person.getPersonID(), source);
						}
					}
				}
			}
		} catch (CommonDataStoreException | IOException e) {
			LOGGER.logException(e, "Failed to save persons");
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save persons", e);
		}
	}

	@Override
	public Person get(Long personId) throws CommonDataStoreException {
		Row row = getSingleRowBase(executeBase(selectPerson, personId));
		return row == null ? null : toPerson(row);
	}

	@Override
	public List<Person> get(Set<Long> personIds) throws CommonDataStoreException {
		List<Person> persons = new ArrayList<Person>();
		if (personIds != null) {
			for (Long personId : personIds) {
				for (Row row : executeBase(selectPerson, personId)) {
					persons.add(toPerson(row));
				}
			}
		}
		return persons;
	}

	@Override
	public Set<Long> getReadyToMergePersonIds(Long userId, List<String> sources) throws CEException {
		Set<Long> ids = new LinkedHashSet<Long>();
		try {
			for (Row row : executeBase(selectByOwner, userId)) {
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
	public String getPpmData(long personId, String contactSource) throws CommonDataStoreException {
		return getStringColumnValue(getSingleRowBase(executeBase(selectPpmData, personId, contactSource)), "ppm_data");
	}

	@Override
	public void setProgramStatus(String programName, String status) throws CEException {
		try {
			executeBase(insertProgramStatus, programName, status, new Date());
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save the program status", e);
		}
	}

	@Override
	public void insertAttributeInIndex(long personId, long ownerUserId, String indexType, String value,
			String contactSource) throws CommonDataStoreException {
		executeBase(insertAttribute, ownerUserId, indexType, value, personId, contactSource);
	}

	@Override
	public void deleteAttributeFromIndex(long personId, long ownerUserId, String indexType, String value)
			throws CommonDataStoreException {
		executeBase(deleteAttribute, ownerUserId, indexType, value, personId);
	}

	@Override
	public Set<Long> findAllPersonIdsUsingToken(Set<Long> ids, long token, int batchSize) throws CEException {
		try {
			long last = token;
			while (true) {
				int read = 0;
				for (Row row : executeBase(selectIdsAfterToken, last, batchSize)) {
					ids.add(row.getLong("person_id"));
					last = row.getLong("tk");
					read++;
				}
				if (read < batchSize) {
					return ids;
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the person ids", e);
		}
	}

	@Override
	public List<Person> findPersonByEmailAddress(Long userId, String email) throws CommonDataStoreException {
		List<Person> persons = new ArrayList<Person>();
		if (userId == null || email == null) {
			return persons;
		}
		for (Row row : executeBase(selectByEmail, userId, email.toLowerCase(Locale.ROOT))) {
			for (Row personRow : executeBase(selectPerson, row.getLong("person_id"))) {
				if (row.getString("contact_src").equals(personRow.getString("contact_src"))) {
					Person person = toPerson(personRow);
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

	private Person toPerson(Row row) throws CommonDataStoreException {
		try {
			Person person = PojoMapper.fromJson(row.getString("data"), Person.class);
			person.setPersonID(row.getLong("person_id"));
			person.setContactSrc(row.getString("contact_src"));
			return person;
		} catch (IOException e) {
			throw new CommonDataStoreException("Unreadable person " + row.getLong("person_id"), e);
		}
	}
}
