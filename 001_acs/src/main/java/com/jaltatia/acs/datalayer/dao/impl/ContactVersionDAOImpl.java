/*
 * Writes a version value for a user email into the contact_version table, using one statement
 * prepared in the constructor. Each save is a single CQL insert, which replaces any row with the
 * same key, and store failures reach the caller as CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.CONTACT_VERSION;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.ContactVersionDAO;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the contact list versions (keyspace acs, table contact_version).
 */
public class ContactVersionDAOImpl extends AbstractCassandraDataStoreBase implements ContactVersionDAO {

	private final CassandraPreparedStatement insert;

	public ContactVersionDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, CONTACT_VERSION)
				.value("user_email", QueryBuilder.bindMarker()).value("version", QueryBuilder.bindMarker()));
	}

	@Override
	public void save(String userEmail, String version) throws CommonDataStoreException {
		// Bind order is email, then version, as in the insert's column list.
		executeBase(insert, userEmail, version);
	}
}
