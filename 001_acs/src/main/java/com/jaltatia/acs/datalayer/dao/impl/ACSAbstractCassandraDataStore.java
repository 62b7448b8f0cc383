/*
 * Gives the ACS stores one shared constructor that hands the session factory to the CAS store
 * base; it adds no state or behaviour of its own.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Base of the ACS stores that keep their tables in keyspace acs: the CAS store base on the ACS
 * session factory.
 */
public abstract class ACSAbstractCassandraDataStore extends AbstractCassandraDataStoreBase {

	protected ACSAbstractCassandraDataStore(SessionFactory sessionFactory) {
		super(sessionFactory);
	}
}
