package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USERS;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the ACS users (keyspace acs, table users).
 */
public class UserDAOImpl extends AbstractCassandraDataStoreBase implements UserDAO {

	private final CassandraPreparedStatement insertUser;
	private final CassandraPreparedStatement insertNewUser;
	private final CassandraPreparedStatement selectUser;
	private final CassandraPreparedStatement selectAllIds;
	private final CassandraPreparedStatement selectIdsAfterToken;

	public UserDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insertUser = new CassandraPreparedStatement(sessionFactory, insert());
		insertNewUser = new CassandraPreparedStatement(sessionFactory, insert().ifNotExists());
		selectUser = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all().from(KEYSPACE, USERS)
				.where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		selectAllIds = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("user_id").from(KEYSPACE, USERS));
		selectIdsAfterToken = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select().column("user_id").fcall("token", QueryBuilder.column("user_id")).as("tk")
						.from(KEYSPACE, USERS)
						.where(QueryBuilder.gt(QueryBuilder.token("user_id"), QueryBuilder.bindMarker()))
						.limit(QueryBuilder.bindMarker()));
	}

	private static com.datastax.driver.core.querybuilder.Insert insert() {
		return QueryBuilder.insertInto(KEYSPACE, USERS).value("user_id", QueryBuilder.bindMarker())
				.value("email", QueryBuilder.bindMarker()).value("created_time", QueryBuilder.bindMarker())
				.value("last_drs_sync_time", QueryBuilder.bindMarker())
				.value("last_updated_time_on_sm", QueryBuilder.bindMarker())
				.value("sm_profile", QueryBuilder.bindMarker());
	}

	@Override
	public void saveUser(User user, boolean isNewUser) throws CommonDataStoreException {
		if (user.getCreatedTime() == null) {
			user.setCreatedTime(new Timestamp(System.currentTimeMillis()));
		}
		executeBase(isNewUser ? insertNewUser : insertUser, user.getUserID(), user.getEmail(), user.getCreatedTime(),
				user.getLastDrsSyncTime(), user.getLastUpdatedTimeOnSm(), user.hasSMProfile());
	}

	@Override
	public User get(long userId) throws CommonDataStoreException {
		Row row = getSingleRowBase(executeBase(selectUser, userId));
		return row == null ? null : toUser(row);
	}

	@Override
	public Collection<User> get(Collection<Long> userIds) throws CommonDataStoreException {
		List<User> users = new ArrayList<User>();
		if (userIds != null) {
			for (Long userId : userIds) {
				User user = userId == null ? null : get(userId.longValue());
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	@Override
	public List<Long> getAllUserIds() throws CommonDataStoreException {
		List<Long> ids = new ArrayList<Long>();
		for (Row row : executeBase(selectAllIds)) {
			ids.add(row.getLong("user_id"));
		}
		return ids;
	}

	@Override
	public Set<Long> getAllUserIds(Set<Long> ids, long token, int batchSize) throws CEException {
		try {
			long last = token;
			while (true) {
				int read = 0;
				for (Row row : executeBase(selectIdsAfterToken, last, batchSize)) {
					ids.add(row.getLong("user_id"));
					last = row.getLong("tk");
					read++;
				}
				if (read < batchSize) {
					return ids;
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user ids", e);
		}
	}

	private static User toUser(Row row) {
		User user = new User();
		user.setUserID(row.getLong("user_id"));
		user.setEmail(row.getString("email"));
		Timestamp created = row.isNull("created_time") ? null : new Timestamp(row.getTimestamp("created_time").getTime());
		user.setCreatedTime(created);
		user.setLastDrsSyncTime(row.getLong("last_drs_sync_time"));
		user.setLastUpdatedTimeOnSm(row.getLong("last_updated_time_on_sm"));
		user.setSmProfile(row.getBool("sm_profile"));
		return user;
	}
}
