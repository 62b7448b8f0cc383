/*
 * Saves the state of an asynchronous search as one row of async_search, with an optional lifetime.
 * The single insert is prepared in the constructor with its TTL as a bind marker, so each call can
 * choose its own lifetime.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.ASYNC_SEARCH;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.CreateSearchDAO;
import com.jaltatia.acs.domain.AsyncSearch;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the asynchronous search states (keyspace acs, table async_search).
 */
public class CreateSearchDAOImpl extends AbstractCassandraDataStoreBase implements CreateSearchDAO {

	private final CassandraPreparedStatement insertSearch;

	public CreateSearchDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insertSearch = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, ASYNC_SEARCH)
				.value("user_email", QueryBuilder.bindMarker()).value("search_id", QueryBuilder.bindMarker())
				.value("state", QueryBuilder.bindMarker()).using(QueryBuilder.ttl(QueryBuilder.bindMarker())));
	}

	@Override
	public void save(AsyncSearch asyncSearch, Integer timeToLive) throws CommonDataStoreException {
		// A null time to live is bound as 0, which in CQL sets no expiry, so the row stays until
		// it is overwritten or deleted.
		executeBase(insertSearch, asyncSearch.getUserEmail(), asyncSearch.getSearchId(), asyncSearch.getState(),
				timeToLive == null ? 0 : timeToLive.intValue());
	}
}
