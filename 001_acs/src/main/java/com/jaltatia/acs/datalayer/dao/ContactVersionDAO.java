package com.jaltatia.acs.datalayer.dao;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The version of each user's contact list: changed whenever a contact of the user changes, so
 * clients can tell their copy is stale.
 */
public interface ContactVersionDAO {

	/** Stores the version of the contact list of the user with this email. */
	void save(String userEmail, String version) throws CommonDataStoreException;
}
