/*
 * Saves a SyncTime and reads back its time or status by the sync type string. Callers can read 0
 * or "" as "never ran".
 */
package com.jaltatia.acs.datalayer.dao;

import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Last run of each kind of synchronisation.
 */
public interface SyncTimeDAO {

	void save(SyncTime syncTime) throws CommonDataStoreException;

	/** Time (ms) of the last run of the type, 0 when it never ran. */
	long findSyncTimeLongByType(String syncType) throws CommonDataStoreException;

	/** Status of the last run of the type, "" when it never ran. */
	String findSyncStatusByType(String syncType) throws CEException;
}
