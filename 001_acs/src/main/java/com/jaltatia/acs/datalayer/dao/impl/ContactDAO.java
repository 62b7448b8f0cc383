package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.CONTACTS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.ArrayList;
import java.util.List;

import com.datastax.driver.core.Row;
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
 * document per user and contact id.
 */
public class ContactDAO extends AbstractCassandraDataStoreBase {

	private final CassandraPreparedStatement insertContact;
	private final CassandraPreparedStatement selectContacts;
	private final CassandraPreparedStatement selectContact;

	public ContactDAO(SessionFactory sessionFactory) {
		super(sessionFactory);
		insertContact = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, CONTACTS)
				.value("user_id", QueryBuilder.bindMarker()).value("contact_id", QueryBuilder.bindMarker())
				.value("contact_json", QueryBuilder.bindMarker()));
		selectContacts = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, CONTACTS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))
				.limit(QueryBuilder.bindMarker()));
		selectContact = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, CONTACTS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("contact_id", QueryBuilder.bindMarker())));
	}

	/** Saves (replaces) the contacts. */
	public void save(List<ContactDetails> contacts) throws CommonDataStoreException {
		if (contacts == null) {
			return;
		}
		for (ContactDetails contact : contacts) {
			executeBase(insertContact, contact.getUserId(), contact.getContactId(), contact.getJsonContact());
		}
	}

	/** Up to limit contacts of the user. */
	public List<ContactDetails> getContacts(long userId, int limit) throws CEException {
		List<ContactDetails> contacts = new ArrayList<ContactDetails>();
		try {
			for (Row row : executeBase(selectContacts, userId, Math.max(1, limit))) {
				contacts.add(toDetails(row));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the contacts of user " + userId, e);
		}
		return contacts;
	}

	/** One contact of the user, or null. */
	public ContactDetails getContact(long userId, long contactId) throws CommonDataStoreException {
		Row row = getSingleRowBase(executeBase(selectContact, userId, contactId));
		return row == null ? null : toDetails(row);
	}

	private static ContactDetails toDetails(Row row) {
		return new ContactDetails(row.getLong("user_id"), row.getLong("contact_id"), row.getString("contact_json"));
	}
}
