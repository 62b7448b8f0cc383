/*
 * Stores, updates, reads and deletes user community change records in one Cassandra table whose
 * rows are keyed by server id and cs user id. The constructor prepares four statements once, and
 * each method runs one of them for every list element, passing values in the order of that
 * statement's bind markers. Nothing is batched, so if a call fails partway through a list, the
 * rows handled before it stay written.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USER_COMMUNITY_DATA;

import java.util.ArrayList;
import java.util.List;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.UserCommunityDAO;
import com.jaltatia.acs.domain.UserCommunityData;
import com.jaltatia.acs.domain.UserCommunityDataKey;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the user community change records (keyspace acs, table
 * user_community_data, partitioned by the server that handles them).
 */
public class UserCommunityDAOImpl extends AbstractCassandraDataStoreBase implements UserCommunityDAO {

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement updateStatus;
	private final CassandraPreparedStatement selectByServer;
	private final CassandraPreparedStatement delete;

	public UserCommunityDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, USER_COMMUNITY_DATA)
				.value("server_id", QueryBuilder.bindMarker()).value("cs_user_id", QueryBuilder.bindMarker())
				.value("row_count", QueryBuilder.bindMarker()).value("status", QueryBuilder.bindMarker())
				.value("event_time", QueryBuilder.bindMarker()));
		// IF EXISTS makes the update conditional, so a key with no row is left absent instead of
		// gaining a row that holds only a status. The applied flag of the result is never read by
		// updateUserCommunityStatus.
		updateStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(KEYSPACE, USER_COMMUNITY_DATA)
				.with(QueryBuilder.set("status", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("server_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("cs_user_id", QueryBuilder.bindMarker())).ifExists());
		// Reads the whole partition of one server, which is every record that server handles, with
		// no paging or limit at this level.
		selectByServer = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, USER_COMMUNITY_DATA).where(QueryBuilder.eq("server_id", QueryBuilder.bindMarker())));
		delete = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, USER_COMMUNITY_DATA)
				.where(QueryBuilder.eq("server_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("cs_user_id", QueryBuilder.bindMarker())));
	}

	@Override
	public void insertUserCommunityData(List<UserCommunityData> data) throws CommonDataStoreException {
		// An empty list writes nothing. Each record is a separate upsert, so a repeated key keeps
		// the last values written.
		for (UserCommunityData record : data) {
			executeBase(insert, record.getServerId(), record.getCsuserId(), record.getRowCount(), record.getStatus(),
					record.getTimestamp());
		}
	}

	@Override
	public void updateUserCommunityStatus(List<UserCommunityDataKey> keys, String status)
			throws CommonDataStoreException {
		for (UserCommunityDataKey key : keys) {
			// Status is bound first because the SET marker comes before the two WHERE markers in
			// the prepared update.
			executeBase(updateStatus, status, key.getServerId(), key.getCsuserId());
		}
	}

	@Override
	public List<UserCommunityData> getUserCommunityDataByServerId(String serverId) throws CommonDataStoreException {
		List<UserCommunityData> records = new ArrayList<UserCommunityData>();
		// Columns are copied one-to-one into a fresh record. A null long column reads as 0 through
		// the driver's getLong, so a missing row_count or event_time cannot be told apart from
		// zero.
		for (Row row : executeBase(selectByServer, serverId)) {
			UserCommunityData record = new UserCommunityData();
			record.setServerId(row.getString("server_id"));
			record.setCsuserId(row.getLong("cs_user_id"));
			record.setRowCount(row.getLong("row_count"));
			record.setStatus(row.getString("status"));
			record.setTimestamp(row.getLong("event_time"));
			records.add(record);
		}
		return records;
	}

	@Override
	public void deleteUserCommunityData(List<UserCommunityDataKey> keys) throws CommonDataStoreException {
		for (UserCommunityDataKey key : keys) {
			executeBase(delete, key.getServerId(), key.getCsuserId());
		}
	}
}
