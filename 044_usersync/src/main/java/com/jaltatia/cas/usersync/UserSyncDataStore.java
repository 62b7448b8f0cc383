/*
 * Cassandra persistence for one application's user sync, with every statement scoped by the appId
 * given at construction. Users are stored per (app_id, dir_id, dn) in the staging table. Each save
 * also writes an index row keyed by application uid, so getUsersWithAppUid can find all directory
 * users sharing one uid; deleteUser never touches that index. Sync runs use prepareForSync,
 * getUsersToSync, updateSyncedUsers and the per-directory sync times, while UserSyncClient uses
 * the look-up cache and the uid and user reads. createInitialUpgradeSteps builds the keyspace and
 * tables these statements assume.
 */
package com.jaltatia.cas.usersync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * The user-sync data of one application in Cassandra: the directory users it keeps in sync
 * (user_sync_staging, with an application uid per user, looked up through user_sync_app_uid),
 * the last sync time of each directory (user_sync_time) and the cache of LDAP look-ups
 * (cache_ldap_staging).
 */
public class UserSyncDataStore extends AbstractCassandraDataStoreBase {

    private static final Logger LOGGER = LoggerManager.getLogger(UserSyncDataStore.class.getName());
    /**
     * Shared by all applications; each table keeps them apart through its app_id key column.
     */
    public static final String KEYSPACE = "cas_common_data";
    static final String STAGING = "user_sync_staging";
    static final String APP_UID = "user_sync_app_uid";
    static final String SYNC_TIME = "user_sync_time";
    static final String LDAP_CACHE = "cache_ldap_staging";
    /**
     * Target type for decoding the attributes JSON column into attribute names with their value
     * lists.
     */
    private static final TypeReference<Map<String, List<String>>> ATTRIBUTES = new TypeReference<Map<String, List<String>>>() { };

    /**
     * Bound first in every statement below; only the truncate methods reach beyond this
     * application.
     */
    private final String appId;
    private final CassandraPreparedStatement selectUsers;
    private final CassandraPreparedStatement selectUser;
    private final CassandraPreparedStatement insertUser;
    private final CassandraPreparedStatement deleteUser;
    private final CassandraPreparedStatement insertAppUid;
    private final CassandraPreparedStatement selectAppUid;
    private final CassandraPreparedStatement selectSyncTime;
    private final CassandraPreparedStatement insertSyncTime;
    private final CassandraPreparedStatement selectCache;
    private final CassandraPreparedStatement insertCache;
    private final CassandraPreparedStatement deleteCache;
    private final CassandraPreparedStatement deleteCacheKeys;

    public UserSyncDataStore(String appId) {
        this(appId, new SessionFactory(KEYSPACE));
    }

    public UserSyncDataStore(String appId, SessionFactory sessionFactory) {
        super(sessionFactory);
        this.appId = appId;
        String k = KEYSPACE + ".";
        // Statements are built once here with the keyspace written into the CQL; the table layouts
        // they assume are those of createInitialUpgradeSteps.
        selectUsers = prepare("SELECT dir_id, dn, app_uid, last_updated, attributes FROM " + k + STAGING + " WHERE app_id = ?");
        selectUser = prepare("SELECT dir_id, dn, app_uid, last_updated, attributes FROM " + k + STAGING
                + " WHERE app_id = ? AND dir_id = ? AND dn = ?");
        // An INSERT on an existing primary key overwrites that row in Cassandra, so this both adds
        // and replaces a user.
        insertUser = prepare("INSERT INTO " + k + STAGING
                + " (app_id, dir_id, dn, app_uid, last_updated, synced_at, attributes) VALUES (?, ?, ?, ?, ?, ?, ?)");
        deleteUser = prepare("DELETE FROM " + k + STAGING + " WHERE app_id = ? AND dir_id = ? AND dn = ?");
        // Index row from application uid to (dir_id, dn); all four columns form the key, so one
        // uid can point to several directory users.
        insertAppUid = prepare("INSERT INTO " + k + APP_UID + " (app_id, app_uid, dir_id, dn) VALUES (?, ?, ?, ?)");
        selectAppUid = prepare("SELECT dir_id, dn FROM " + k + APP_UID + " WHERE app_id = ? AND app_uid = ?");
        selectSyncTime = prepare("SELECT last_sync_time FROM " + k + SYNC_TIME + " WHERE app_id = ? AND dir_id = ?");
        insertSyncTime = prepare("INSERT INTO " + k + SYNC_TIME + " (app_id, dir_id, last_sync_time) VALUES (?, ?, ?)");
        selectCache = prepare("SELECT result FROM " + k + LDAP_CACHE + " WHERE app_id = ? AND cache_key = ? AND cache_value = ?");
        insertCache = prepare("INSERT INTO " + k + LDAP_CACHE + " (app_id, cache_key, cache_value, result) VALUES (?, ?, ?, ?)");
        deleteCache = prepare("DELETE FROM " + k + LDAP_CACHE + " WHERE app_id = ?");
        // cache_key holds the look-up kind, and the bound value is a list of kinds.
        deleteCacheKeys = prepare("DELETE FROM " + k + LDAP_CACHE + " WHERE app_id = ? AND cache_key IN ?");
    }

    private CassandraPreparedStatement prepare(String cql) {
        return new CassandraPreparedStatement(getSessionFactory(), new SimpleStatement(cql));
    }

    // ----- LDAP look-up cache ------------------------------------------------------------------

    /** Empties the LDAP cache of every application. */
    public void truncateLdapCacheTable() throws CommonDataStoreException {
        // TRUNCATE clears the table for all applications, not just appId.
        executeBase(QueryBuilder.truncate(KEYSPACE, LDAP_CACHE));
    }

    /** Empties the LDAP cache of this application. */
    public void clearLdapCacheTable() throws CommonDataStoreException {
        executeBase(deleteCache, appId);
    }

    /** Drops this application's cached look-ups of the given kinds (e.g. "mail"). */
    public void deleteLdapCacheTableWithInClause(List<String> cacheKeys) throws CommonDataStoreException {
        if (cacheKeys != null && !cacheKeys.isEmpty()) {
            // Copied into an ArrayList to bind it as the list value of the IN clause; a null or
            // empty list sends no query.
            executeBase(deleteCacheKeys, appId, new ArrayList<String>(cacheKeys));
        }
    }

    /** A cached look-up result, or null. */
    String getCachedLookup(String cacheKey, String cacheValue) throws CommonDataStoreException {
        // Keyed by kind and input, e.g. kind "mail" with the lowercased address gives the cached
        // uid.
        return getStringColumnValue(getSingleRowBase(executeBase(selectCache, appId, cacheKey, cacheValue)), "result");
    }

    void cacheLookup(String cacheKey, String cacheValue, String result) throws CommonDataStoreException {
        // Overwrites any earlier result for the same kind and input.
        executeBase(insertCache, appId, cacheKey, cacheValue, result);
    }

    // ----- users in sync ----------------------------------------------------------------------

    /** Drops the users in sync of every application. */
    public void truncateUserSyncStagingTable() throws CommonDataStoreException {
        // Clears the uid index together with the staging table, for every application.
        executeBase(QueryBuilder.truncate(KEYSPACE, STAGING));
        executeBase(QueryBuilder.truncate(KEYSPACE, APP_UID));
    }

    /**
     * Drops the users of directories that are no longer configured before a sync (nothing when
     * no directory is known, which is also what an unreadable configuration gives).
     */
    public void prepareForSync(DirectoryHandler directoryHandler) throws CommonDataStoreException {
        Set<String> available = directoryHandler.getAvailableDirectoryIds();
        if (available.isEmpty()) {
            return;
        }
        // Deletes only staging rows; their uid index rows remain, and getUsersWithAppUid filters
        // them out.
        for (UserSyncDataObject user : getUsersToSync()) {
            if (!available.contains(user.getSourceDirId())) {
                LOGGER.logBuilderFine("Directory ", user.getSourceDirId(), " is gone; dropping ", user.getDn());
                executeBase(deleteUser, appId, user.getSourceDirId(), user.getDn());
            }
        }
    }

    /** Every user this application keeps in sync. */
    public List<UserSyncDataObject> getUsersToSync() throws CommonDataStoreException {
        List<UserSyncDataObject> users = new ArrayList<UserSyncDataObject>();
        // One query for this application's rows; attributes are decoded per row, so a single
        // unreadable row fails the whole list.
        for (Row row : executeBase(selectUsers, appId)) {
            users.add(toUser(row));
        }
        return users;
    }

    /**
     * Saves the users the directories returned. A user with no attributes left (gone from the
     * directory or no longer active) or without a mandatory attribute of its directory is
     * dropped; the number dropped is returned.
     */
    public int updateSyncedUsers(List<UserSyncDataObject> users, Map<String, Set<String>> mandatoryAttrs, long syncTime)
            throws DataStoreException {
        int deactivated = 0;
        try {
            for (UserSyncDataObject user : users) {
                // A directory missing from the map, as getMandatoryAttrsMap leaves out one without
                // mappings, gives null, and then only the empty-attributes check applies.
                if (isDeactivated(user, mandatoryAttrs.get(user.getSourceDirId()))) {
                    // Deleted rather than saved, so the count is of users dropped in this call.
                    executeBase(deleteUser, appId, user.getSourceDirId(), user.getDn());
                    deactivated++;
                } else {
                    save(user, syncTime);
                }
            }
        } catch (CommonDataStoreException | IOException e) {
            // The first failure stops the loop; users handled before it are already written and
            // stay written.
            throw new DataStoreException("Unable to save the synchronized users", e);
        }
        return deactivated;
    }

    private static boolean isDeactivated(UserSyncDataObject user, Set<String> mandatory) {
        // No attributes means readUser found the DN gone or outside the active-users filter.
        if (user.getAttributes().isEmpty()) {
            return true;
        }
        if (mandatory != null) {
            // Example: with mandatory {uid, mail}, a user with a uid but an empty mail list is
            // dropped; names match without regard to case through the user's map.
            for (String attribute : mandatory) {
                List<String> values = user.getAttribute(attribute);
                if (values == null || values.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds or replaces users in sync (a user gets an application uid on its first save). */
    public void saveStagingTableEntry(List<UserSyncDataObject> users) throws CommonDataStoreException {
        try {
            for (UserSyncDataObject user : users) {
                // Saves made here stamp synced_at with the current time instead of a sync run
                // time.
                save(user, System.currentTimeMillis());
            }
        } catch (IOException e) {
            throw new CommonDataStoreException("Unable to save the users in sync", e);
        }
    }

    private void save(UserSyncDataObject user, long syncTime) throws CommonDataStoreException, IOException {
        // Sets the uid on the caller's object, so a repeated save keeps the same uid; getAppUid
        // reuses a stored one or makes a new UUID.
        if (user.getAppUid() == null) {
            user.setAppUid(getAppUid(user.getSourceDirId(), user.getDn()));
        }
        // Upserts the staging row with the attributes as JSON text and syncTime in synced_at.
        executeBase(insertUser, appId, user.getSourceDirId(), user.getDn(), user.getAppUid(), user.getLastUpdated(),
                syncTime, PojoMapper.toJson(user.getAttributes(), false));
        // The index row is written after the staging row; an earlier index row for a previous uid
        // of the same user is not removed.
        executeBase(insertAppUid, appId, user.getAppUid(), user.getSourceDirId(), user.getDn());
    }

    /** The application uid of a directory user: the one it has, or a new one. */
    public String getAppUid(String dirId, String dn) throws CommonDataStoreException {
        // A new UUID is not stored here; it is kept only if the caller saves the user, so two
        // calls for an unsaved user give different uids.
        Row row = getSingleRowBase(executeBase(selectUser, appId, dirId, dn));
        String appUid = getStringColumnValue(row, "app_uid");
        return appUid != null ? appUid : UUID.randomUUID().toString();
    }

    /** A user in sync, or null. */
    public UserSyncDataObject getUser(String dirId, String dn) throws CommonDataStoreException {
        Row row = getSingleRowBase(executeBase(selectUser, appId, dirId, dn));
        return row == null ? null : toUser(row);
    }

    /** The users in sync with the given application uid, with their directory ids. */
    public List<UserSyncDataObject> getUsersWithAppUid(String appUid) throws CommonDataStoreException {
        List<UserSyncDataObject> users = new ArrayList<UserSyncDataObject>();
        for (Row index : executeBase(selectAppUid, appId, appUid)) {
            // Each index entry is checked against the staging row, and a missing row (user
            // dropped) or a different app_uid is skipped, because index rows are removed only by
            // truncation.
            Row row = getSingleRowBase(executeBase(selectUser, appId, index.getString("dir_id"), index.getString("dn")));
            if (row != null && appUid.equals(row.getString("app_uid"))) {
                users.add(toUser(row));
            }
        }
        return users;
    }

    private UserSyncDataObject toUser(Row row) throws CommonDataStoreException {
        UserSyncDataObject user = new UserSyncDataObject(row.getString("dn"));
        user.setSourceDirId(row.getString("dir_id"));
        user.setAppUid(row.getString("app_uid"));
        // A null last_updated reads as 0, which getUserUpdatesFromDirectories treats as unknown
        // and always returns.
        user.setLastUpdated(row.isNull("last_updated") ? 0L : row.getLong("last_updated"));
        String json = row.getString("attributes");
        // Decoded entries go through setAttribute, so they land in the case-insensitive map as
        // copies.
        if (json != null) {
            try {
                Map<String, List<String>> attributes = PojoMapper.fromJson(json, ATTRIBUTES);
                for (Map.Entry<String, List<String>> e : attributes.entrySet()) {
                    user.setAttribute(e.getKey(), e.getValue());
                }
            } catch (IOException e) {
                throw new CommonDataStoreException("Unreadable attributes of " + user.getDn(), e);
            }
        }
        return user;
    }

    // ----- sync times -------------------------------------------------------------------------

    /** The last sync time of a directory; 0 when it was never synced. */
    public long getLastSyncTime(String dirId) throws CommonDataStoreException {
        Row row = getSingleRowBase(executeBase(selectSyncTime, appId, dirId));
        // With 0 as lastSyncTime, getUserUpdatesFromDirectories returns every user with a
        // non-negative directory time.
        return row == null || row.isNull("last_sync_time") ? 0L : row.getLong("last_sync_time");
    }

    public void setLastSyncTime(long time, String dirId) throws CommonDataStoreException {
        // Upsert: replaces the directory's previous sync time.
        executeBase(insertSyncTime, appId, dirId, time);
    }

    /** The keyspace and the four tables. */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion,
            String resultingVersion) {
        List<UpgradeStep> steps = new LinkedList<UpgradeStep>();
        // Steps chain by version string, from the starting version through R_a, R_b, R_c and R_d
        // to R; e.g. resultingVersion "5" runs through 5_a, 5_b, 5_c and 5_d, and the keyspace
        // comes first because the tables live in it.
        steps.add(new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a", KEYSPACE));
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b", KEYSPACE, STAGING,
                Arrays.asList(text("app_id"), text("dir_id"), text("dn"), text("app_uid"),
                        new ColumnDefinition("last_updated", DataType.bigint()),
                        new ColumnDefinition("synced_at", DataType.bigint()), text("attributes")),
                Arrays.asList("app_id", "dir_id", "dn")));
        // Every column is in the key, so the table holds only index entries and a user can appear
        // under several uids.
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c", KEYSPACE, APP_UID,
                Arrays.asList(text("app_id"), text("app_uid"), text("dir_id"), text("dn")),
                Arrays.asList("app_id", "app_uid", "dir_id", "dn")));
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d", KEYSPACE, SYNC_TIME,
                Arrays.asList(text("app_id"), text("dir_id"), new ColumnDefinition("last_sync_time", DataType.bigint())),
                Arrays.asList("app_id", "dir_id")));
        // With cache_key and cache_value in the key, the table holds one result per kind and
        // input.
        steps.add(new AddTableUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion, KEYSPACE, LDAP_CACHE,
                Arrays.asList(text("app_id"), text("cache_key"), text("cache_value"), text("result")),
                Arrays.asList("app_id", "cache_key", "cache_value")));
        return steps;
    }

    private static ColumnDefinition text(String name) {
        return new ColumnDefinition(name, DataType.text());
    }
}
