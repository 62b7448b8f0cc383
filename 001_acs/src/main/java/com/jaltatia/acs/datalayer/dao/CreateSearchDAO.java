package com.jaltatia.acs.datalayer.dao;

import com.jaltatia.acs.domain.AsyncSearch;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * State of the users' asynchronous searches.
 */
public interface CreateSearchDAO {

	/** Saves the search state; it expires after timeToLive seconds. */
	void save(AsyncSearch asyncSearch, Integer timeToLive) throws CommonDataStoreException;
}
