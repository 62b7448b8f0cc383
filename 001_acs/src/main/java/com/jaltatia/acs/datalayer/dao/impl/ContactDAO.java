/*
 * Stores each user's merged contacts as JSON, one row per user and contact id, in the contacts
 * table of keyspace acs, and also works on same-shaped contacts tables in other keyspaces. Calls
 * on the acs table use statements prepared once in the constructor. Calls taking a keyspace name
 * build a plain statement each time, because a prepared statement is fixed to one table. Reads
 * turn store failures into CEException with Error_CE_9001, while save and the keyspace calls let
 * CommonDataStoreException reach the caller.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.CONTACTS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the users' merged contacts (keyspace acs, table contacts): one JSON
 * document per user and contact id (the contact id is the person id). A user community's own
 * keyspace holds a contacts table of the same shape; the calls naming a keyspace work on it.
 */
public class ContactDAO extends AbstractCassandraDataStoreBase {

	private final CassandraPreparedStatement insertContact;
	private final CassandraPreparedStatement selectContacts;
	private final CassandraPreparedStatement selectContact;
	private final CassandraPreparedStatement deleteContact;
	private final CassandraPreparedStatement selectContactIds;

	public ContactDAO(SessionFactory sessionFactory) {
		super(sessionFactory);
		insertContact = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, CONTACTS)
				.value("user_id", QueryBuilder.bindMarker()).value("contact_id", QueryBuilder.bindMarker())
				.value("contact_json", QueryBuilder.bindMarker()));
		// The row limit is a bind marker, so each call chooses its own page size without preparing
		// a new statement.
		selectContacts = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, CONTACTS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))
				.limit(QueryBuilder.bindMarker()));
		selectContact = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, CONTACTS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_id", QueryBuilder.bindMarker())));
		deleteContact = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, CONTACTS)
				.where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_id", QueryBuilder.bindMarker())));
		selectContactIds = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("contact_id")
				.from(KEYSPACE, CONTACTS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
	}

	/** Saves (replaces) the contacts. */
	public void save(List<ContactDetails> contacts) throws CommonDataStoreException {
		// A null list is a no-op; an empty one writes nothing.
		if (contacts == null) {
			return;
		}
		for (ContactDetails contact : contacts) {
			// One insert per contact: a row with the same user and contact id is replaced, and a
			// failure partway leaves the earlier contacts saved.
			executeBase(insertContact, contact.getUserId(), contact.getContactId(), contact.getJsonContact());
		}
	}

	/** Up to limit contacts of the user. */
	public List<ContactDetails> getContacts(long userId, int limit) throws CEException {
		List<ContactDetails> contacts = new ArrayList<ContactDetails>();
		try {
			// CQL requires a positive LIMIT, so a limit of zero or below is raised to 1; for
			// example, getContacts(userId, 0) returns at most one contact.
			for (Row row : executeBase(selectContacts, userId, Math.max(1, limit))) {
				contacts.add(toDetails(row));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the contacts of user " + userId, e);
		}
		return contacts;
	}

	/** One contact of the user, or null. */
	public ContactDetails getContact(long userId, long contactId) throws CEException {
		try {
			// getSingleRowBase yields null when the user has no such contact, and the method then
			// returns null rather than throwing.
			Row row = getSingleRowBase(executeBase(selectContact, userId, contactId));
			return row == null ? null : toDetails(row);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read contact " + contactId + " of user " + userId, e);
		}
	}

	/** Deletes one contact of the user. */
	public void deletContact(long userId, long contactId) throws CEException {
		try {
			executeBase(deleteContact, userId, contactId);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete contact " + contactId + " of user " + userId, e);
		}
	}

	/** The ids (person ids) of the user's contacts. */
	public Set<Long> getExistingPersonIdsFromUserId(long userId) throws CEException {
		Set<Long> ids = new HashSet<Long>();
		try {
			for (Row row : executeBase(selectContactIds, userId)) {
				// Only the contact_id column is selected, so the JSON documents are not
				// transferred.
				ids.add(row.getLong("contact_id"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the contact ids of user " + userId, e);
		}
		return ids;
	}

	/** The number of contacts the user has in the keyspace (of its user community). */
	public int getUserContactCount(long userId, long csUserId, String keyspace) throws CommonDataStoreException {
		// count(*) returns a single bigint row, which is narrowed to int; a missing row counts as
		// 0.
		Row row = getSingleRowBase(executeBase(new SimpleStatement("SELECT count(*) FROM " + table(keyspace)
				+ " WHERE user_id = ?", userId)));
		return row == null ? 0 : (int) row.getLong(0);
	}

	/** Copies every contact of the user from the contacts of one keyspace to those of another. */
	public void moveUserContacts(long userId, String fromKeyspace, String toKeyspace) throws CommonDataStoreException {
		// The target insert is built as text once and reused, with each source row copied by its
		// own statement.
		String insert = "INSERT INTO " + table(toKeyspace) + " (user_id, contact_id, contact_json) VALUES (?, ?, ?)";
		// Rows are copied, not removed: clearing the source keyspace needs a separate
		// deleteAllContacts call.
		for (Row row : executeBase(new SimpleStatement("SELECT contact_id, contact_json FROM " + table(fromKeyspace)
				+ " WHERE user_id = ?", userId))) {
			executeBase(new SimpleStatement(insert, userId, row.getLong("contact_id"), row.getString("contact_json")));
		}
	}

	/** Deletes every contact of the user from the contacts of the keyspace. */
	public void deleteAllContacts(long userId, String keyspace) throws CommonDataStoreException {
		// Deletes the user's whole partition with one statement.
		executeBase(new SimpleStatement("DELETE FROM " + table(keyspace) + " WHERE user_id = ?", userId));
	}

	private static String table(String keyspace) {
		// Metadata.quoteIfNecessary double-quotes a keyspace name that CQL would otherwise fold to
		// lower case or reject, so a mixed-case name keeps its case.
		return Metadata.quoteIfNecessary(keyspace) + "." + CONTACTS;
	}

	private static ContactDetails toDetails(Row row) {
		// Used only for rows of the acs table; the keyspace calls read their columns directly.
		return new ContactDetails(row.getLong("user_id"), row.getLong("contact_id"), row.getString("contact_json"));
	}
}
