/*
 * Saves and reads the last synchronisation run per sync type: its time, count and status. save
 * writes the row of its type, and the finders read that row back by type.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.SYNC_TIME;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.SyncTimeDAO;
import com.jaltatia.acs.domain.SyncTime;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the synchronisation runs (keyspace acs, table sync_time).
 */
public class SyncTimeDAOImpl extends AbstractCassandraDataStoreBase implements SyncTimeDAO {

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement select;

	public SyncTimeDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, SYNC_TIME)
				.value("sync_type", QueryBuilder.bindMarker()).value("last_sync_time", QueryBuilder.bindMarker())
				.value("last_sync_count", QueryBuilder.bindMarker()).value("last_sync_status", QueryBuilder.bindMarker()));
		select = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all().from(KEYSPACE, SYNC_TIME)
				.where(QueryBuilder.eq("sync_type", QueryBuilder.bindMarker())));
	}

	@Override
	public void save(SyncTime syncTime) throws CommonDataStoreException {
		// Values bind in the insert's column order: type, time, count, status.
		executeBase(insert, syncTime.getSyncType(), syncTime.getLastSyncTime(), syncTime.getLastSyncCount(),
				syncTime.getLastSyncStatus());
	}

	@Override
	public long findSyncTimeLongByType(String syncType) throws CommonDataStoreException {
		// A type never saved gives 0.
		Row row = getSingleRowBase(executeBase(select, syncType));
		return row == null ? 0L : row.getLong("last_sync_time");
	}

	@Override
	public String findSyncStatusByType(String syncType) throws CEException {
		try {
			// Store failures are wrapped into CEException here, while findSyncTimeLongByType
			// passes CommonDataStoreException through; "" is the fallback handed to
			// getStringColumnValue.
			return getStringColumnValue(getSingleRowBase(executeBase(select, syncType)), "last_sync_status", "");
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the status of " + syncType, e);
		}
	}
}
