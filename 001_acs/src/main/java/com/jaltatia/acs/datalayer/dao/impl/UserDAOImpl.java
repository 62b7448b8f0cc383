/*
 * Reads and writes ACS user state across many Cassandra tables: user rows, an email index, the
 * cs-user-to-user mapping, contact status plus its reverse index, user locks, integrity-check
 * queues and states, and the nightly sync time. The constructor prepares every statement once.
 * Methods then run them one key at a time, or by scanning a whole table, and wrap store failures
 * in CEException with one shared error code. Several lookups chain together: a cs user id resolves
 * through the mapping to a user id, and the user row then yields its times. Paged reads walk the
 * users table by token, and each page returns the last token so the caller can continue.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.CONTACT_COMM_ADDRESS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.MANUAL_INTEGRITY_CHECK_USERS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.FORCED_INTEGRITY_CHECK_USERS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.FAULTY_USER_STATUS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USER_DATA_INTEGRITY_STATUS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USER_LOCK;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USERS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USERS_BY_EMAIL;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USER_MAPPING;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USERS_BY_CONTACT_STATUS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.USER_CONTACT_STATUS;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.SYNC_TIME;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.common.PPMSyncStatus;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.domain.UserAuraProfile;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.drs.common.AsmInstance;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.drs.common.UpdatedContactData;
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
	/**
	 * Paging query over the users table, shared by both paged readers. It returns user_id together
	 * with its partition token as "tk", limited to rows whose token is above the bound value, and
	 * takes its page size as a bind value.
	 */
	private final CassandraPreparedStatement selectIdsAfterToken;
	private final CassandraPreparedStatement selectContactStatus;
	private final CassandraPreparedStatement insertUserByEmail;
	private final CassandraPreparedStatement selectAllMappings;
	private final CassandraPreparedStatement selectMapping;
	private final CassandraPreparedStatement updateSmAddress;
	private final CassandraPreparedStatement updateCmAddress;
	private final CassandraPreparedStatement selectUserIdByEmail;
	private final CassandraPreparedStatement insertManualIntegrityCheckUser;
	private final CassandraPreparedStatement insertContactStatus;
	private final CassandraPreparedStatement insertUserByContactStatus;
	private final CassandraPreparedStatement deleteUserByContactStatus;
	private final CassandraPreparedStatement selectUsersByContactStatus;

	/**
	 * Keyed by table name. Only the manual and forced integrity-check tables are put in, by the
	 * constructor loop, and integrityCheckUsers and deleteIntegrityCheckUsers look their statement
	 * up here by that name.
	 */
	private final Map<String, CassandraPreparedStatement> integrityCheckSelects = new java.util.HashMap<String, CassandraPreparedStatement>();
	private final Map<String, CassandraPreparedStatement> integrityCheckDeletes = new java.util.HashMap<String, CassandraPreparedStatement>();

	private final CassandraPreparedStatement deleteMapping;
	private final CassandraPreparedStatement insertLock;
	private final CassandraPreparedStatement deleteLock;
	private final CassandraPreparedStatement selectLocks;
	private final CassandraPreparedStatement insertIntegrityState;
	private final CassandraPreparedStatement deleteIntegrityState;
	private final CassandraPreparedStatement insertFaultyStatus;
	private final CassandraPreparedStatement deleteFaultyStatus;
	private final CassandraPreparedStatement selectAllSyncTimes;
	private final CassandraPreparedStatement selectSyncTime;
	private final CassandraPreparedStatement insertSyncTime;

	/**
	 * Used only by getLastSyncTime, which logs a read failure instead of throwing.
	 */
	private static final Logger LOGGER = LoggerManager.getLogger(UserDAOImpl.class.getName());
	/** The sync_time row of the AADS nightly sync (SM contact changes). */
	private static final String NIGHTLY_SYNC_TYPE = "NIGHTLY_SYNC";

	public UserDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		deleteMapping = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, USER_MAPPING)
				.where(QueryBuilder.eq("cs_user_id", QueryBuilder.bindMarker())));
		insertLock = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, USER_LOCK)
				.value("user_id", QueryBuilder.bindMarker()).value("audit_name", QueryBuilder.bindMarker()));
		deleteLock = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, USER_LOCK)
				.where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		selectLocks = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("user_id").from(KEYSPACE, USER_LOCK));
		insertIntegrityState = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				USER_DATA_INTEGRITY_STATUS).value("user_id", QueryBuilder.bindMarker())
				.value("status", QueryBuilder.bindMarker()).value("message", QueryBuilder.bindMarker())
				.value("updated_time", QueryBuilder.bindMarker()));
		deleteIntegrityState = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete()
				.from(KEYSPACE, USER_DATA_INTEGRITY_STATUS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		insertFaultyStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				FAULTY_USER_STATUS).value("user_id", QueryBuilder.bindMarker()).value("rule", QueryBuilder.bindMarker())
				.value("email", QueryBuilder.bindMarker()).value("message", QueryBuilder.bindMarker()));
		deleteFaultyStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete()
				.from(KEYSPACE, FAULTY_USER_STATUS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		// Builds identical select and delete statements for both integrity-check tables, so the
		// manual and forced variants differ only in the table name passed to the helpers.
		for (String table : new String[] { MANUAL_INTEGRITY_CHECK_USERS, FORCED_INTEGRITY_CHECK_USERS }) {
			integrityCheckSelects.put(table, new CassandraPreparedStatement(sessionFactory,
					QueryBuilder.select("user_id", "email").from(KEYSPACE, table)));
			integrityCheckDeletes.put(table, new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete()
					.from(KEYSPACE, table).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker()))));
		}
		// Reads only the id and last_drs_sync_time of every user, which is enough for
		// usersWithSyncState to filter on the sync state without loading whole rows.
		selectAllSyncTimes = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select("user_id", "last_drs_sync_time").from(KEYSPACE, USERS));
		selectSyncTime = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("last_sync_time")
				.from(KEYSPACE, SYNC_TIME).where(QueryBuilder.eq("sync_type", QueryBuilder.bindMarker())));
		insertSyncTime = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, SYNC_TIME)
				.value("sync_type", QueryBuilder.bindMarker()).value("last_sync_time", QueryBuilder.bindMarker()));
		// Both user inserts come from insert(), so their bind order is the same. The plain one
		// overwrites an existing row, while the IF NOT EXISTS one leaves an existing row as it is.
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
		// CQL UPDATE without a condition is an upsert, so setting an address for an unknown
		// login_name creates a row holding only that address.
		updateSmAddress = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(KEYSPACE, CONTACT_COMM_ADDRESS)
				.with(QueryBuilder.set("sm_address", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("login_name", QueryBuilder.bindMarker())));
		updateCmAddress = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(KEYSPACE, CONTACT_COMM_ADDRESS)
				.with(QueryBuilder.set("cm_address", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("login_name", QueryBuilder.bindMarker())));
		selectAllMappings = new CassandraPreparedStatement(sessionFactory,
				QueryBuilder.select("cs_user_id", "user_id").from(KEYSPACE, USER_MAPPING));
		selectMapping = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("user_id")
				.from(KEYSPACE, USER_MAPPING).where(QueryBuilder.eq("cs_user_id", QueryBuilder.bindMarker())));
		insertUserByEmail = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				USERS_BY_EMAIL).value("email", QueryBuilder.bindMarker()).value("user_id", QueryBuilder.bindMarker()));
		selectUserIdByEmail = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("user_id")
				.from(KEYSPACE, USERS_BY_EMAIL).where(QueryBuilder.eq("email", QueryBuilder.bindMarker())));
		insertManualIntegrityCheckUser = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(
				KEYSPACE, MANUAL_INTEGRITY_CHECK_USERS).value("user_id", QueryBuilder.bindMarker())
				.value("email", QueryBuilder.bindMarker()));
		selectContactStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("status")
				.from(KEYSPACE, USER_CONTACT_STATUS).where(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		insertContactStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				USER_CONTACT_STATUS).value("user_id", QueryBuilder.bindMarker()).value("status", QueryBuilder.bindMarker()));
		// users_by_contact_status is the reverse of user_contact_status, with status first so that
		// selectUsersByContactStatus can read one status partition. setContactAddUpdateStatus
		// keeps the two tables in step.
		insertUserByContactStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				USERS_BY_CONTACT_STATUS).value("status", QueryBuilder.bindMarker()).value("user_id", QueryBuilder.bindMarker()));
		deleteUserByContactStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete()
				.from(KEYSPACE, USERS_BY_CONTACT_STATUS).where(QueryBuilder.eq("status", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("user_id", QueryBuilder.bindMarker())));
		selectUsersByContactStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("user_id")
				.from(KEYSPACE, USERS_BY_CONTACT_STATUS).where(QueryBuilder.eq("status", QueryBuilder.bindMarker())));
	}

	/**
	 * Returns a new builder on every call, so the IF NOT EXISTS added for insertNewUser stays off
	 * the plain insertUser statement. The marker order set here is the value order that saveUser
	 * must pass.
	 */
	private static com.datastax.driver.core.querybuilder.Insert insert() {
		return QueryBuilder.insertInto(KEYSPACE, USERS).value("user_id", QueryBuilder.bindMarker())
				.value("email", QueryBuilder.bindMarker()).value("created_time", QueryBuilder.bindMarker())
				.value("last_drs_sync_time", QueryBuilder.bindMarker())
				.value("last_updated_time_on_sm", QueryBuilder.bindMarker())
				.value("sm_profile", QueryBuilder.bindMarker());
	}

	@Override
	public void saveUser(User user, boolean isNewUser) throws CEException {
		// A missing creation time is filled in on the caller's User object itself, so the caller
		// sees the time that was stored.
		if (user.getCreatedTime() == null) {
			user.setCreatedTime(new Timestamp(System.currentTimeMillis()));
		}
		try {
			// For a new user the insert is conditional and its result is not checked. If the id
			// already exists, the stored row is kept and the email index below is still written.
			executeBase(isNewUser ? insertNewUser : insertUser, user.getUserID(), user.getEmail(), user.getCreatedTime(),
					user.getLastDrsSyncTime(), user.getLastUpdatedTimeOnSm(), user.hasSMProfile());
			// The email index row is written only for a non-null email. findUsersByEmails compares
			// emails again because an index row can outlive a change of the user's email.
			if (user.getEmail() != null) {
				executeBase(insertUserByEmail, user.getEmail(), user.getUserID());
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save user " + user.getUserID(), e);
		}
	}

	@Override
	public void save(Collection<User> users) throws CEException {
		// A null collection is a no-op. Every user is saved as an overwrite rather than as a new
		// user, and the first failure stops the loop with the earlier users already saved.
		if (users != null) {
			for (User user : users) {
				saveUser(user, false);
			}
		}
	}

	@Override
	public User get(long userId) throws CEException {
		try {
			return find(userId);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read user " + userId, e);
		}
	}

	private User find(long userId) throws CommonDataStoreException {
		// A primary-key read that yields at most one row. No row gives null instead of an
		// exception.
		Row row = getSingleRowBase(executeBase(selectUser, userId));
		return row == null ? null : toUser(row);
	}

	@Override
	public Collection<User> get(Collection<Long> userIds) throws CEException {
		List<User> users = new ArrayList<User>();
		if (userIds != null) {
			for (Long userId : userIds) {
				// Null ids and ids with no user row are skipped, so the result can be shorter than
				// the input. Each id costs one query.
				User user = userId == null ? null : get(userId.longValue());
				if (user != null) {
					users.add(user);
				}
			}
		}
		return users;
	}

	/** Ids of the users whose last DRS sync time holds the sync state, by user id. */
	private Map<Long, Long> usersWithSyncState(PPMSyncStatus state) throws CEException {
		Map<Long, Long> users = new LinkedHashMap<Long, Long>();
		try {
			for (Row row : executeBase(selectAllSyncTimes)) {
				if (!row.isNull("last_drs_sync_time") && row.getLong("last_drs_sync_time") == state.getValue()) {
					users.put(row.getLong("user_id"), row.getLong("user_id"));
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the users in sync state " + state, e);
		}
		return users;
	}

	@Override
	public Map<Long, Long> getNewlyAddUsers() throws CEException {
		return usersWithSyncState(PPMSyncStatus.NEW);
	}

	@Override
	public Map<Long, Long> getFailedUsers() throws CEException {
		return usersWithSyncState(PPMSyncStatus.FAILED);
	}

	@Override
	public Map<Long, Long> getNighlyRepairUsers() throws CEException {
		return usersWithSyncState(PPMSyncStatus.REPAIR);
	}

	@Override
	public Map<Long, Long> getCSUserIdAlongWithTimeModifiedOnSMSide(List<Long> csUserIds) throws CEException {
		// Two lookups: cs user id to user id through the mapping, then the user row. A cs id with
		// no mapping, or mapped to a missing user, is left out of the result.
		Map<Long, Long> times = new LinkedHashMap<Long, Long>();
		for (Map.Entry<Long, Long> mapping : getUserIdsByCSUserIdList(csUserIds).entrySet()) {
			User user = get(mapping.getValue().longValue());
			if (user != null) {
				times.put(mapping.getKey(), user.getLastUpdatedTimeOnSm());
			}
		}
		return times;
	}

	@Override
	public long getLastSyncTime() {
		try {
			// A missing row or a null column gives 0, and a read failure is logged and also gives
			// 0, so callers get 0 both when no sync is stored and when the read fails.
			Row row = getSingleRowBase(executeBase(selectSyncTime, NIGHTLY_SYNC_TYPE));
			return row == null || row.isNull("last_sync_time") ? 0L : row.getLong("last_sync_time");
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Failed to read the time of the last nightly sync");
			return 0L;
		}
	}

	@Override
	public void setLastSyncTime(long time) throws CommonDataStoreException {
		// An upsert on the single NIGHTLY_SYNC row, so only the latest time is kept.
		executeBase(insertSyncTime, NIGHTLY_SYNC_TYPE, time);
	}

	@Override
	public boolean checkIfUserKeyspaceExists(String keyspace) throws CommonDataStoreException {
		// Checks the driver's cluster metadata instead of querying. A null name gives false, and
		// the name goes through quoteIfNecessary before the lookup.
		return keyspace != null
				&& getSessionFactory().getSession().getCluster().getMetadata().getKeyspace(
						com.datastax.driver.core.Metadata.quoteIfNecessary(keyspace)) != null;
	}

	@Override
	public Map<String, UserAuraProfile> getUserAuraProfileByEmailAddress(List<String> emails) throws CEException {
		Map<String, UserAuraProfile> profiles = new LinkedHashMap<String, UserAuraProfile>();
		try {
			// Session Manager instances come from the DRS DAO, keyed by email. The first
			// instance's asset IP becomes the primary and the second's, if present, the secondary;
			// any further instances are ignored.
			for (Map.Entry<String, List<AsmInstance>> entry : DirectoryInfraProvider.getInstance().getDrsDAOInstance()
					.findAsmInstancesByEmails(emails).entrySet()) {
				List<AsmInstance> instances = entry.getValue();
				profiles.put(entry.getKey(), new UserAuraProfile(entry.getKey(), instances.get(0).getAssetIp(),
						instances.size() > 1 ? instances.get(1).getAssetIp() : null));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the Session Managers of " + emails, e);
		}
		return profiles;
	}

	@Override
	public List<Long> getAllUserIds() throws CEException {
		List<Long> ids = new ArrayList<Long>();
		try {
			// Unpaged scan of all user ids into one list held in memory.
			for (Row row : executeBase(selectAllIds)) {
				ids.add(row.getLong("user_id"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user ids", e);
		}
		return ids;
	}

	@Override
	public Set<Long> getAllUserIds(Set<Long> ids, long token, int batchSize) throws CEException {
		try {
			// Paging loop: each query asks for batchSize rows after the last token seen, and last
			// moves to the tk of the final row read. It stops when a page comes back short. For
			// example, with batchSize 100 and 237 users after the token, pages of 100, 100 and 37
			// add 237 ids in three queries. If the count is an exact multiple, one extra empty
			// query ends the loop. The caller's set is filled and returned.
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

	@Override
	public Map<String, User> findUsersByEmails(List<String> emails) throws CommonDataStoreException {
		Map<String, User> users = new LinkedHashMap<String, User>();
		if (emails != null) {
			for (String email : emails) {
				// Email goes to user id through users_by_email, then to the full user row. The
				// user is dropped when the email is null, has no index row or no user row, or when
				// the stored email no longer matches.
				Row idRow = email == null ? null : getSingleRowBase(executeBase(selectUserIdByEmail, email));
				User user = idRow == null ? null : find(idRow.getLong("user_id"));
				if (user != null && email.equals(user.getEmail())) {
					users.put(email, user);
				}
			}
		}
		return users;
	}

	@Override
	public void submitUsersForContactIntegrity(List<User> users) throws CommonDataStoreException {
		// One upsert per user into the manual integrity-check table, so a user submitted twice has
		// only one row.
		for (User user : users) {
			executeBase(insertManualIntegrityCheckUser, user.getUserID(), user.getEmail());
		}
	}

	@Override
	public void updateSMAndCMAddress(UpdatedContactData updatedContactData) throws CEException {
		// A null argument is a no-op. Each map key is a login name and each value its new address,
		// and every entry becomes its own UPDATE.
		if (updatedContactData == null) {
			return;
		}
		try {
			for (Map.Entry<String, String> sm : updatedContactData.getSmAddresses().entrySet()) {
				executeBase(updateSmAddress, sm.getValue(), sm.getKey());
			}
			for (Map.Entry<String, String> cm : updatedContactData.getCmAddresses().entrySet()) {
				executeBase(updateCmAddress, cm.getValue(), cm.getKey());
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to store the SM and CM addresses of AADS contacts", e);
		}
	}

	@Override
	public Map<Long, List<Long>> userAndLastDrsSyncTimeOfUser() throws CommonDataStoreException {
		// Groups cs user ids by the last DRS sync time of the user they map to. The TreeMap orders
		// the groups by ascending time. Each mapping row costs one user read, and mappings to
		// missing users are dropped.
		Map<Long, List<Long>> byTime = new TreeMap<Long, List<Long>>();
		for (Row mapping : executeBase(selectAllMappings)) {
			User user = find(mapping.getLong("user_id"));
			if (user != null) {
				byTime.computeIfAbsent(user.getLastDrsSyncTime(), t -> new ArrayList<Long>())
						.add(mapping.getLong("cs_user_id"));
			}
		}
		return byTime;
	}

	@Override
	public Map<Long, Long> getUserIdsByCSUserIdList(List<Long> csUserIds) throws CEException {
		Map<Long, Long> userIds = new LinkedHashMap<Long, Long>();
		try {
			// The list must not be null. Null ids are skipped and unmapped ids are left out, so
			// the result holds only ids found in the mapping table.
			for (Long csUserId : csUserIds) {
				Row row = csUserId == null ? null : getSingleRowBase(executeBase(selectMapping, csUserId));
				if (row != null) {
					userIds.put(csUserId, row.getLong("user_id"));
				}
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user mapping", e);
		}
		return userIds;
	}

	@Override
	public long getUserIdByCSUserId(long csUserId) throws CEException {
		// Delegates to the list lookup with one id and returns 0 when the cs user id has no
		// mapping.
		Long userId = getUserIdsByCSUserIdList(java.util.Collections.singletonList(csUserId)).get(csUserId);
		return userId == null ? 0L : userId.longValue();
	}

	@Override
	public List<Long> getUserIdForFailedUser(String status) throws CommonDataStoreException {
		List<Long> ids = new ArrayList<Long>();
		// Reads the users_by_contact_status partition for the given status, which returns every
		// user whose current status it is.
		for (Row row : executeBase(selectUsersByContactStatus, status)) {
			ids.add(row.getLong("user_id"));
		}
		return ids;
	}

	@Override
	public void setContactAddUpdateStatus(Long userId, String status) throws CommonDataStoreException {
		// Reads the user's current status first. If it differs, the old reverse-index row is
		// deleted; otherwise the user would be listed under both statuses. For example, a move
		// from status A to B deletes (A, user) and then writes user→B and (B, user). The same
		// status skips the delete and just rewrites both rows.
		Row old = getSingleRowBase(executeBase(selectContactStatus, userId));
		if (old != null && !old.isNull("status") && !old.getString("status").equals(status)) {
			executeBase(deleteUserByContactStatus, old.getString("status"), userId);
		}
		executeBase(insertContactStatus, userId, status);
		executeBase(insertUserByContactStatus, status, userId);
	}

	private static User toUser(Row row) {
		User user = new User();
		user.setUserID(row.getLong("user_id"));
		user.setEmail(row.getString("email"));
		// The driver returns a Date, which is wrapped as a Timestamp, and a null column stays
		// null. The long and boolean columns below read null as 0 or false.
		Timestamp created = row.isNull("created_time") ? null : new Timestamp(row.getTimestamp("created_time").getTime());
		user.setCreatedTime(created);
		user.setLastDrsSyncTime(row.getLong("last_drs_sync_time"));
		user.setLastUpdatedTimeOnSm(row.getLong("last_updated_time_on_sm"));
		user.setSmProfile(row.getBool("sm_profile"));
		return user;
	}

	@Override
	public List<com.jaltatia.acs.datalayer.common.UserInfo> getAllManualIntegrityCheckUsers() throws CEException {
		return integrityCheckUsers(MANUAL_INTEGRITY_CHECK_USERS);
	}

	@Override
	public List<com.jaltatia.acs.datalayer.common.UserInfo> getAllForcedIntegrityCheckUsers() throws CEException {
		return integrityCheckUsers(FORCED_INTEGRITY_CHECK_USERS);
	}

	@Override
	public void deleteManualIntegrityCheckUsers(Collection<Long> userIds) throws CEException {
		deleteIntegrityCheckUsers(MANUAL_INTEGRITY_CHECK_USERS, userIds);
	}

	@Override
	public void deleteForcedIntegrityCheckUsers(Collection<Long> userIds) throws CEException {
		deleteIntegrityCheckUsers(FORCED_INTEGRITY_CHECK_USERS, userIds);
	}

	@Override
	public String findEmailByUserId(long userId) throws CEException {
		try {
			User user = find(userId);
			return user == null ? null : user.getEmail();
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user", e);
		}
	}

	private List<com.jaltatia.acs.datalayer.common.UserInfo> integrityCheckUsers(String table) throws CEException {
		List<com.jaltatia.acs.datalayer.common.UserInfo> users = new ArrayList<com.jaltatia.acs.datalayer.common.UserInfo>();
		try {
			// The statement comes from the map filled in the constructor, so table must be one of
			// the two integrity-check table names.
			for (Row row : executeBase(integrityCheckSelects.get(table))) {
				users.add(new com.jaltatia.acs.datalayer.common.UserInfo(row.getLong("user_id"), row.getString("email")));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read " + table, e);
		}
		return users;
	}

	private void deleteIntegrityCheckUsers(String table, Collection<Long> userIds) throws CEException {
		try {
			// One delete per id, and the first failure stops the rest. The collection must not be
			// null.
			for (Long userId : userIds) {
				executeBase(integrityCheckDeletes.get(table), userId);
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete from " + table, e);
		}
	}

	@Override
	public List<com.jaltatia.acs.common.UserBatchInfo> findUserBatch(long lastTokenId, int batchSize) throws CEException {
		List<com.jaltatia.acs.common.UserBatchInfo> batch = new ArrayList<com.jaltatia.acs.common.UserBatchInfo>();
		try {
			Map<Long, Long> csUserIds = null;
			// Reads one page of users after lastTokenId. The full mapping table is read and
			// inverted only when the first row arrives, so an empty page costs no mapping scan. A
			// user with no cs id gets 0, and each entry carries its token so the caller can
			// request the next page.
			for (Row row : executeBase(selectIdsAfterToken, lastTokenId, batchSize)) {
				if (csUserIds == null) {
					csUserIds = invert(fetchCsUserToUserIdMap());
				}
				long userId = row.getLong("user_id");
				Long csUserId = csUserIds.get(userId);
				batch.add(new com.jaltatia.acs.common.UserBatchInfo(userId, csUserId == null ? 0L : csUserId, row.getLong("tk")));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the next batch of users", e);
		}
		return batch;
	}

	@Override
	public Map<Long, Long> getCsUserIdsByUserIdList(List<Long> userIds) throws CEException {
		// Reads and inverts the whole mapping table on every call. Requested user ids with no
		// mapping are left out, and the result follows the input order.
		Map<Long, Long> all = invert(fetchCsUserToUserIdMap());
		Map<Long, Long> csUserIds = new LinkedHashMap<Long, Long>();
		for (Long userId : userIds) {
			if (all.containsKey(userId)) {
				csUserIds.put(userId, all.get(userId));
			}
		}
		return csUserIds;
	}

	@Override
	public Set<Long> fetchAllUserIdsfromUsers() throws CEException {
		// Copies the full id list into a set, which drops duplicates and the scan order.
		return new java.util.HashSet<Long>(getAllUserIds());
	}

	@Override
	public Map<Long, Long> fetchCsUserToUserIdMap() throws CEException {
		// Unpaged scan of the whole mapping table, keyed by cs user id with the user id as the
		// value.
		Map<Long, Long> mapping = new LinkedHashMap<Long, Long>();
		try {
			for (Row row : executeBase(selectAllMappings)) {
				mapping.put(row.getLong("cs_user_id"), row.getLong("user_id"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user mapping", e);
		}
		return mapping;
	}

	@Override
	public void deleteRowsFromUserMapping(Set<Long> csUserIds) throws CEException {
		try {
			for (Long csUserId : csUserIds) {
				executeBase(deleteMapping, csUserId);
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete from the user mapping", e);
		}
	}

	@Override
	public void updateUserLockStatus(long userId, String auditName, com.jaltatia.acs.enums.LockAction action) throws CEException {
		try {
			// Only LOCK writes a lock row, storing the audit name. Every other action, null
			// included, deletes the user's lock row.
			if (action == com.jaltatia.acs.enums.LockAction.LOCK) {
				executeBase(insertLock, userId, auditName);
			} else {
				executeBase(deleteLock, userId);
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to " + action + " user " + userId, e);
		}
	}

	@Override
	public Set<Long> getAllLockedUserIds() throws CEException {
		Set<Long> ids = new java.util.HashSet<Long>();
		try {
			for (Row row : executeBase(selectLocks)) {
				ids.add(row.getLong("user_id"));
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the locked users", e);
		}
		return ids;
	}

	@Override
	public void saveUserDataIntegrityState(long userId, com.jaltatia.acs.enums.UserDataIntegrityStatus status, String message) throws CEException {
		// The status is stored by its enum name, so it must not be null. updated_time is set to
		// the current time in milliseconds at the moment of the write.
		run(insertIntegrityState, userId, status.name(), message, System.currentTimeMillis());
	}

	@Override
	public void resetUserDataIntegrityStatus(long userId) throws CEException {
		run(deleteIntegrityState, userId);
	}

	@Override
	public void saveFaultyUserStatus(long userId, String rule, String email, String message) throws CEException {
		run(insertFaultyStatus, userId, rule, email, message);
	}

	@Override
	public void resetFaultyUserStatus(long userId) throws CEException {
		run(deleteFaultyStatus, userId);
	}

	/**
	 * Shared by the four integrity-state and faulty-status writers. Any store failure becomes a
	 * CEException with one message covering them all.
	 */
	private void run(CassandraPreparedStatement statement, Object... values) throws CEException {
		try {
			executeBase(statement, values);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to write the data integrity state of a user", e);
		}
	}

	/**
	 * Swaps keys and values. If two keys share a value, the entry iterated last wins, so {10→1,
	 * 11→1} becomes {1→11}, and a user mapped from two cs ids keeps only one of them.
	 */
	private static Map<Long, Long> invert(Map<Long, Long> map) {
		Map<Long, Long> inverted = new java.util.HashMap<Long, Long>();
		for (Map.Entry<Long, Long> entry : map.entrySet()) {
			inverted.put(entry.getValue(), entry.getKey());
		}
		return inverted;
	}
}
