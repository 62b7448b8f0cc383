/*
 * Stores deleted-user bookkeeping in the cas_common_data Cassandra keyspace in five tables. They
 * hold deleted users keyed by system id, value and contact source; deleted cm extensions per node
 * IP; LDAP sync warning settings; per-server warning details; and per-server identified user
 * details. The constructor prepares almost every query once, and the instance methods bind values
 * into those statements through the inherited executeBase, so argument order must match bind
 * marker order. Static methods return upgrade steps that create the tables and seed the settings
 * row, and these must run before the store's reads and writes can find their tables. Every
 * system-id keyed table is written and read under the single fixed id ACS.
 */
package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncDeletedUserWarnSetting;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserDetail;
import com.jaltatia.cas.phonenumber.dao.common.LDAPSyncIdentifiedDeletedUserWarnDetail;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * After construction no method assigns any field, so one instance holds only its prepared
 * statements and can serve repeated calls.
 */
public class DeletedUserStoreImpl extends AbstractCassandraDataStoreBase
        implements DeletedUserStore {
    private static final Logger LOGGER = LoggerManager
            .getLogger(DeletedUserStoreImpl.class.getName());

    /**
     * Used both to build the default SessionFactory and to qualify every table in the queries and
     * upgrade steps, so all five tables live in this one keyspace.
     */
    public static final String KEY_SPACE = "cas_common_data";

    // prepared queries for deleted users and deleted cm extensions
    private CassandraPreparedStatement insertDeletedUser;
    /**
     * Reads the whole system-id partition of deleted_users_info; getDeletedUsers always binds ACS,
     * so it returns every recorded deleted user.
     */
    private CassandraPreparedStatement selectAllDeletedUser;
    /**
     * Restricts all three primary key columns of deleted_users_info, so it yields zero or one row;
     * it serves as the existence check before inserts and deletes.
     */
    private CassandraPreparedStatement selectDeletedUser;
    /**
     * Deletes exactly one row, addressed by its full primary key in the same order as
     * selectDeletedUser.
     */
    private CassandraPreparedStatement deleteDeletedUser;
    /**
     * Markers are bound as cm extension, node IP, time, which is not the order the delete
     * statement uses.
     */
    private CassandraPreparedStatement insertDeletedCmExtension;
    /**
     * Returns every extension row for one node IP, the partition key of the extension table.
     */
    private CassandraPreparedStatement selectDeletedExtensionTime;
    /**
     * Binds node IP first and then extension, matching the parameter order of
     * deleteCmExtensionEntry.
     */
    private CassandraPreparedStatement deleteCmExtensionEntry;

    /**
     * Primary key is (system_id, value, cntSrc) as created in createDeletedUserTable; time is the
     * only non-key column.
     */
    public static final String DELETED_USERS_COLUMN_FAMILY = "deleted_users_info";
    /**
     * Primary key is (node_ip, cm_extension), so node_ip is the partition key and each extension
     * appears at most once per node.
     */
    public static final String DELETED_CM_EXTENSION_TO_NODE_IP_COLUMN_FAMILY = "deleted_cm_extension_node_ip";
    public static final String NODE_IP = "node_ip";
    /**
     * Keyed on system_id alone, so with the fixed ACS id this table holds at most one settings
     * row.
     */
    public static final String LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY = "ldap_sync_deleted_user_warn_settings";
    /**
     * Keyed on (system_id, ldap_server_id), giving one warning row per LDAP server under ACS.
     */
    public static final String LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY = "ldap_sync_identified_deleted_user_warn_details";
    /**
     * Keyed on (ldap_server_id, email_id) with no system_id column, so its queries and deletes are
     * scoped by server id only.
     */
    public static final String LDAP_SYNC_IDENTIFIED_DELETED_USER_DETAILS_COLUMN_FAMILY = "ldap_sync_identified_deleted_user_details";
    /**
     * Bound as system_id in every query on the system-id keyed tables and copied into the objects
     * built from their rows.
     */
    public static final String DEFAULT_SYSTEM_ID = "ACS";
    /**
     * Seeded as the warn limit by insertInitialValuesLdapSyncDeletedUserWarnSettingTable alongside
     * an enabled warning flag.
     */
    public static final int DEFAULT_WARN_LIMIT = 50;

    public static final String SYSTEM_ID = "system_id";
    public static final String DELETED_USERS_VALUE = "value";
    /**
     * The same name is also read as a literal in getDeletedUsers, so renaming this constant alone
     * would break that read.
     */
    public static final String CONTACT_SOURCE = "cntSrc";
    /**
     * Also read by literal in getDeletedUsers; the extension table uses a column with the same
     * name.
     */
    public static final String DELETED_USER_TIME = "time";

    private static final String CM_EXTENSION = "cm_extension";
    /**
     * Same column name as DELETED_USER_TIME but in the extension table; getDeletedExtensonTime
     * reads it by the literal.
     */
    private static final String DELETED_EXTENSION_TIME = "time";

    public static final String COLUMN_ENABLE_WARN = "enable_warn";
    public static final String COLUMN_WARN_LIMIT = "warn_limit";
    public static final String COLUMN_LDAP_SERVER_ID = "ldap_server_id";
    public static final String COLUMN_LDAP_SERVER_NAME = "ldap_server_name";
    public static final String COLUMN_LDAP_SERVER = "ldap_server";
    public static final String COLUMN_DELETED_USER_COUNT = "deleted_user_count";
    public static final String COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC = "allow_to_delete_in_next_sync";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_EMAIL_ID = "email_id";

    HandleStoreImpl handleStoreImpl;
    private CassandraPreparedStatement insertLDAPSyncDeletedUserWarnSettings;
    private CassandraPreparedStatement insertLDAPSyncIdentifiedDeletedUserWarnDetails;
    private CassandraPreparedStatement insertLDAPSyncIdentifiedDeletedUserDetails;
    private CassandraPreparedStatement selectLDAPSyncDeletedUserWarnSettings;
    private CassandraPreparedStatement selectAllLDAPSyncIdentifiedDeletedUserWarnDetails;
    private CassandraPreparedStatement selectLDAPSyncIdentifiedDeletedUserWarnDetailsForLdapServer;
    private CassandraPreparedStatement deleteAllLDAPSyncIdentifiedDeletedUserWarnDetails;
    private CassandraPreparedStatement deleteLDAPSyncIdentifiedDeletedUserWarnDetails;
    private CassandraPreparedStatement deleteLDAPSyncIdentifiedDeletedUserDetails;
    private CassandraPreparedStatement updateAllowToDeleteInNextSyncWarnDetails;
    private CassandraPreparedStatement updateLDAPSyncDeletedUserWarnSettings;

    /**
     * Builds a SessionFactory for KEY_SPACE and delegates, so both constructors end with identical
     * prepared statements.
     */
    public DeletedUserStoreImpl()
    {
        this(new SessionFactory(KEY_SPACE));
    }

    /**
     * Prepares every fixed query once against the given factory, so later calls only bind values;
     * the detail lookup by server id is the one query built per call.
     */
    public DeletedUserStoreImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        handleStoreImpl = new HandleStoreImpl(sessionFactory);
        // A CQL INSERT overwrites any row with the same primary key, which is why
        // updateDeletedUsers checks for an existing row before using this statement, keeping the
        // first recorded time.
        insertDeletedUser = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder
                        .insertInto(KEY_SPACE, DELETED_USERS_COLUMN_FAMILY)
                        .values(new String[] { SYSTEM_ID, DELETED_USERS_VALUE,
                                        CONTACT_SOURCE, DELETED_USER_TIME },
                                new Object[] { QueryBuilder.bindMarker(),
                                        QueryBuilder.bindMarker(),
                                        QueryBuilder.bindMarker(),
                                        QueryBuilder.bindMarker() }));

         selectAllDeletedUser = new CassandraPreparedStatement(sessionFactory,
                                                                      QueryBuilder.select().from(
                                                                              KEY_SPACE,
                                                                              DELETED_USERS_COLUMN_FAMILY).where(
                                                                              QueryBuilder.eq(SYSTEM_ID,
                                                                                              QueryBuilder.bindMarker())));
        // All three markers together form the full primary key, so a match means that exact user
        // and source pair is already recorded.
        selectDeletedUser = new CassandraPreparedStatement(sessionFactory,
                                                                  QueryBuilder.select().from(KEY_SPACE,DELETED_USERS_COLUMN_FAMILY)
                                                                          .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker()))
                                                                          .and(QueryBuilder.eq(DELETED_USERS_VALUE, QueryBuilder.bindMarker()))
                                                                          .and(QueryBuilder.eq(CONTACT_SOURCE, QueryBuilder.bindMarker())));
        selectDeletedExtensionTime = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .select().from(KEY_SPACE, DELETED_CM_EXTENSION_TO_NODE_IP_COLUMN_FAMILY)
                .where(QueryBuilder.eq(NODE_IP, QueryBuilder.bindMarker())));

        deleteDeletedUser = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.delete().from(KEY_SPACE, DELETED_USERS_COLUMN_FAMILY)
                        .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.eq(DELETED_USERS_VALUE, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.eq(CONTACT_SOURCE, QueryBuilder.bindMarker())));

        // Removes one extension row; binding only node_ip here would instead clear the node's
        // whole partition.
        deleteCmExtensionEntry = new CassandraPreparedStatement(sessionFactory, QueryBuilder
                .delete().from(KEY_SPACE, DELETED_CM_EXTENSION_TO_NODE_IP_COLUMN_FAMILY)
                .where(QueryBuilder.eq(NODE_IP, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.eq(CM_EXTENSION, QueryBuilder.bindMarker())));

        // Markers follow the column list, cm extension then node IP then time, which
        // insertDeletedCmExtensionMapping passes straight through.
        insertDeletedCmExtension = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .insertInto(KEY_SPACE, DELETED_CM_EXTENSION_TO_NODE_IP_COLUMN_FAMILY).values(
                        new String[]{CM_EXTENSION, NODE_IP, DELETED_EXTENSION_TIME},
                        new Object[]{QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker()}));

        // Writes the settings row whole; being an upsert, it also replaces an existing ACS row.
        insertLDAPSyncDeletedUserWarnSettings = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .insertInto(KEY_SPACE, LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY).values(
                        new String[]{SYSTEM_ID, COLUMN_ENABLE_WARN, COLUMN_WARN_LIMIT},
                        new Object[]{QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker()}));

        // Six markers in column order: system id, server id, server name, server, deleted user
        // count, allow-to-delete flag.
        insertLDAPSyncIdentifiedDeletedUserWarnDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .insertInto(KEY_SPACE, LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY).values(
                        new String[]{SYSTEM_ID, COLUMN_LDAP_SERVER_ID, COLUMN_LDAP_SERVER_NAME,
                                COLUMN_LDAP_SERVER, COLUMN_DELETED_USER_COUNT, COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC},
                        new Object[]{QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker()}));

        // Column order is server id, first name, last name, email, and
        // insertLdapSyncIdentifiedDeletedUserDetails binds in that order.
        insertLDAPSyncIdentifiedDeletedUserDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .insertInto(KEY_SPACE, LDAP_SYNC_IDENTIFIED_DELETED_USER_DETAILS_COLUMN_FAMILY).values(
                        new String[]{COLUMN_LDAP_SERVER_ID, COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_EMAIL_ID},
                        new Object[]{QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker(),
                                QueryBuilder.bindMarker()}));

        selectLDAPSyncDeletedUserWarnSettings = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .select().from(KEY_SPACE, LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker())));

        selectAllLDAPSyncIdentifiedDeletedUserWarnDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .select().from(KEY_SPACE, LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker())));

        // Binds the full primary key of the warn details table, so it returns at most one row.
        selectLDAPSyncIdentifiedDeletedUserWarnDetailsForLdapServer = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder.select().from(KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker()))
                .and(QueryBuilder.eq(COLUMN_LDAP_SERVER_ID, QueryBuilder.bindMarker())));

        // Restricts only the partition key, so it removes warn details for every LDAP server at
        // once.
        deleteAllLDAPSyncIdentifiedDeletedUserWarnDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder.delete().from(KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker())));

        // Binds both key columns and removes the row for one server only.
        deleteLDAPSyncIdentifiedDeletedUserWarnDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder.delete().from(KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker()))
                .and(QueryBuilder.eq(COLUMN_LDAP_SERVER_ID, QueryBuilder.bindMarker())));

        // Restricts only ldap_server_id, the partition key, so it removes every identified user
        // recorded for that server.
        deleteLDAPSyncIdentifiedDeletedUserDetails = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder.delete().from(KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_DETAILS_COLUMN_FAMILY)
                .where(QueryBuilder.eq(COLUMN_LDAP_SERVER_ID, QueryBuilder.bindMarker())));
                
        // The SET marker comes before the WHERE markers, so the flag is bound first, then system
        // id, then server id; as a CQL UPDATE it creates the row when none has that key.
        updateAllowToDeleteInNextSyncWarnDetails = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder
                        .update(KEY_SPACE, LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY)
                        .with(QueryBuilder.set(COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC, QueryBuilder.bindMarker()))
                        .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker()))
                        .and(QueryBuilder.eq(COLUMN_LDAP_SERVER_ID, QueryBuilder.bindMarker())));


        // Binding order is enable flag, warn limit, then system id, because the SET markers
        // precede the WHERE marker.
        updateLDAPSyncDeletedUserWarnSettings = new CassandraPreparedStatement(
                sessionFactory, QueryBuilder
                .update(KEY_SPACE, LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY)
                .with(QueryBuilder.set(COLUMN_ENABLE_WARN, QueryBuilder.bindMarker()))
                .and(QueryBuilder.set(COLUMN_WARN_LIMIT, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(SYSTEM_ID, QueryBuilder.bindMarker())));

        
    }

    /**
     * Returns one step that creates deleted_users_info, moving the schema from startingVersion
     * straight to resultingVersion.
     */
    public static Collection<UpgradeStep> createDeletedUserTable(
            SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion) {

        LOGGER.logBuilderFinest(
                "Creating table for deleted users ");

        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        // The last list is the primary key; with system_id first it becomes the partition key, so
        // all ACS users share one partition.
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory,
                startingVersion, resultingVersion,
                KEY_SPACE, DeletedUserStoreImpl.DELETED_USERS_COLUMN_FAMILY,
                Arrays.asList(new ColumnDefinition(
                                DeletedUserStoreImpl.SYSTEM_ID,
                                DataType.text()),
                        new ColumnDefinition(
                                DeletedUserStoreImpl.DELETED_USERS_VALUE,
                                DataType.text()),
                        new ColumnDefinition(
                                DeletedUserStoreImpl.CONTACT_SOURCE,
                                DataType.text()),
                        new ColumnDefinition(
                                DeletedUserStoreImpl.DELETED_USER_TIME,
                                DataType.bigint())), Arrays.asList(SYSTEM_ID,
                        DELETED_USERS_VALUE, CONTACT_SOURCE)));

        return upgradeSteps;
    }


    /**
     * Returns one step that creates the extension-to-node table between the two given versions.
     */
    public static Collection<UpgradeStep> createCMExtensionMappingColumnFamily
            (
                    SessionFactory casSessionFactory, String startingVersion,
                    String resultingVersion)
    {
        LOGGER.logBuilderFinest(
                "Creating column for deleted users column family for cmextension");

        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        // Primary key (node_ip, cm_extension) lets getDeletedExtensonTime fetch one node's entries
        // with a single partition read.
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory,
                startingVersion, resultingVersion,
                KEY_SPACE,
                DeletedUserStoreImpl.DELETED_CM_EXTENSION_TO_NODE_IP_COLUMN_FAMILY,
                Arrays.asList(
                        new ColumnDefinition(DeletedUserStoreImpl.
                                CM_EXTENSION,
                                DataType.text()),
                        new
                                ColumnDefinition(DeletedUserStoreImpl
                                .NODE_IP,
                                DataType.text()),
                        new
                                ColumnDefinition(DeletedUserStoreImpl
                                .DELETED_EXTENSION_TIME, DataType.bigint())),
                Arrays.asList(NODE_IP, CM_EXTENSION)));

        return upgradeSteps;
    }


    /**
     * A list rejected by the non-null-or-empty check is logged and skipped. Otherwise each user
     * goes through the single-user overload with its own existence check, and an exception stops
     * the loop with earlier users already written.
     */
    @Override
    public void updateDeletedUsers(List<DeletedUser> listOfDeletedUsers)
            throws CommonDataStoreException
    {
        if (!CommonUtils.isCollectionNotNullOrEmpty(listOfDeletedUsers))
        {
            LOGGER.logBuilderFine("List of deleted users is Empty");
            return;
        }

        LOGGER.logBuilderFine("Received list of Deleted Users : ",
                listOfDeletedUsers.size());

        for (DeletedUser deletedUser : listOfDeletedUsers)
        {
            updateDeletedUsers(deletedUser);
        }
    }

    /**
     * Performs two round trips, an existence lookup and then an insert, and writes nothing for
     * null users, blank values or users already recorded.
     */
    @Override
    public void updateDeletedUsers(DeletedUser deletedUser)
            throws CommonDataStoreException
    {
        // Value is part of the primary key, so a user without one cannot be looked up or stored.
        if (deletedUser == null ||
                CommonUtils.isStringNullOrEmpty(deletedUser.getValue())) {
            LOGGER.fine("Deleted User Object is Empty");
            return;
        }

        // Skipping a known user keeps its first recorded time; the insert would otherwise
        // overwrite it.
        if (userAlreadyExists(deletedUser))
        {
            LOGGER.fine("Deleted User already exists in the table, not " +
                                "updating again");
            return;
        }

        try {
            LOGGER.logBuilderFine("Executing query to insert in deleted users" +
                                          " - ",
                                  insertDeletedUser.getQueryString(),
                                  " with values ",
                                  deletedUser.toString());

            // Binds ACS, value, contact source and the current epoch milliseconds in
            // insertDeletedUser's marker order.
            executeBase(insertDeletedUser, DEFAULT_SYSTEM_ID, deletedUser.getValue(),
                               deletedUser.getContactSource(),
                               System.currentTimeMillis());

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Could not add deleted user in deletes_users_table");
            throw e;
        }
    }

    /**
     * Writes one extension-to-node row with the caller's timestamp; there is no existence check,
     * so repeating it for the same node and extension replaces the stored time.
     */
    @Override
    public void insertDeletedCmExtensionMapping(String cmExtension,
                                                String nodeIp, Long timestamp) throws
            CommonDataStoreException
    {
        LOGGER.logBuilderFine("Received deleted cmextension", cmExtension);
        try {

            executeBase(insertDeletedCmExtension, cmExtension, nodeIp, timestamp);

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, " Could not add deleted cmextension ", e);
            throw e;
        }
    }

    /**
     * Reads every row under ACS and maps each to a DeletedUser; an empty table yields an empty
     * list, not null.
     */
    @Override
    public List<DeletedUser> getDeletedUsers()
            throws CommonDataStoreException
    {
        List<DeletedUser> deletedUsers = new ArrayList<DeletedUser>();
        Iterator<Row> resultIterator = null;

        LOGGER.logBuilderFine("Query to get deleted users ",
                              selectAllDeletedUser.getQueryString());

        resultIterator = executeBase(selectAllDeletedUser, DEFAULT_SYSTEM_ID).iterator();

        // Add all the entries which are fetched from db to list
        while (resultIterator.hasNext()) {

            Row nextRow = resultIterator.next();
            String contactSource = nextRow.getString("cntSrc");
            String email = nextRow.getString("value");
            Long timestamp = nextRow.getLong("time");
            // Only value, contact source and time come from the row; the third constructor
            // argument is always null here.
            DeletedUser deletedUser = new DeletedUser(email, contactSource,
                                                          null,timestamp);
            deletedUsers.add(deletedUser);

        }

        LOGGER.logBuilderFine("Returning deleted users list ", deletedUsers
                .toString());

        return deletedUsers;
    }

    /**
     * Returns extension to time for one node; a node with no rows yields an empty map.
     */
    @Override
    public Map<String, Long> getDeletedExtensonTime(String nodeIp) throws
    CommonDataStoreException
    {
        Iterator<Row> resultIterator = null;
        LOGGER.logBuilderFine("Query to get deleted extension ",
                              selectDeletedExtensionTime.getQueryString());
        resultIterator = executeBase(selectDeletedExtensionTime, nodeIp).iterator();

        Map<String,Long> mapOfCmExtensionToTime = new HashMap<String,Long>();
        while(resultIterator.hasNext())
        {
            Row nextRow = resultIterator.next();
            long time= nextRow.getLong("time");
            String cmExtension = nextRow.getString(CM_EXTENSION);
            // cm_extension is a clustering key under node_ip, so keys never collide and put never
            // replaces an earlier entry.
            mapOfCmExtensionToTime.put(cmExtension,time);
        }

        return mapOfCmExtensionToTime;
    }

    /**
     * Deletes the single row for this node and extension by its full primary key.
     */
    @Override
    public void deleteCmExtensionEntry(String nodeIp, String cmExtension) throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Query to get deleted extension ",deleteCmExtensionEntry.getQueryString());
        executeBase(deleteCmExtensionEntry, nodeIp, cmExtension);

    }

    /**
     * Applies each entry independently in the map's iteration order. ADD goes through the checked
     * insert, DELETE through the checked delete, and any other operation is ignored; a null
     * operation throws NullPointerException at the equals call.
     */
    @Override
    public void updateDeletedUsers(Map<DeletedUser, DeletedUser.Operation>
                                           listOfDeletedUsers) throws CommonDataStoreException
    {
        for (Map.Entry<DeletedUser, DeletedUser.Operation>
                userToDelete: listOfDeletedUsers.entrySet())
        {
            if(userToDelete.getValue().equals(DeletedUser.Operation.ADD))
            {
                updateDeletedUsers(userToDelete.getKey());
            }
            else if(userToDelete.getValue().equals(DeletedUser.Operation
                                                           .DELETE))
            {
                deletedFromDeletedUserTable(userToDelete.getKey());
            }
        }
    }

    /**
     * Looks the user up first and deletes only when a row exists, logging either way; a null user
     * fails inside userAlreadyExists.
     */
    @Override
    public void deletedFromDeletedUserTable(DeletedUser deletedUser)
            throws CommonDataStoreException
    {
        if (userAlreadyExists(deletedUser))
        {
            LOGGER.logBuilderFine("Deleting User from deleted_user table ",
                                  deletedUser);

            // Binds the same three key values used by the lookup, so exactly the row found is
            // removed.
            executeBase(deleteDeletedUser, DEFAULT_SYSTEM_ID, deletedUser.getValue(),
                               deletedUser.getContactSource());
        }
        else
        {
            LOGGER.logBuilderFine("User does not exist, not deleting",
                                  deletedUser.getValue());
        }
    }

    /**
     * Binds ACS, value and contact source as the full primary key; a null user throws
     * NullPointerException before any query runs.
     */
    private boolean userAlreadyExists(DeletedUser deletedUser) throws
            CommonDataStoreException
    {
        Iterator<Row> resultIterator = null;

        resultIterator = executeBase(selectDeletedUser, DEFAULT_SYSTEM_ID, deletedUser
                        .getValue(),
                deletedUser.getContactSource()).iterator();

        // Any row means present; with the full key bound there can be at most one.
        return resultIterator.hasNext();
    }

    /**
     * Creates three tables as a chain of steps through intermediate versions. For startingVersion
     * "7" the steps go 7 to 7_a, 7_a to 7_b, and 7_b to resultingVersion, so they must run in list
     * order.
     */
    public static Collection<UpgradeStep> createDeletedUserWarnTables(
            SessionFactory casSessionFactory, String startingVersion,
            String resultingVersion)
    {
        LOGGER.logBuilderFinest(
                "Creating table for deleted user warning ");

        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        // Settings table keyed on system_id only, so each system id holds a single settings row.
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory,
                startingVersion, startingVersion + "_a",
                KEY_SPACE,
                LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY,
                Arrays.asList(new ColumnDefinition(SYSTEM_ID, DataType.text()),
                        new ColumnDefinition(COLUMN_ENABLE_WARN, DataType.cboolean()),
                        new ColumnDefinition(COLUMN_WARN_LIMIT, DataType.cint())),
                Arrays.asList(SYSTEM_ID)));

        // Keyed on system id and then server id, which lets one delete clear all servers or a
        // single server.
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory, startingVersion +
                "_a",
                startingVersion + "_b", KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_WARN_DETAILS_COLUMN_FAMILY,
                Arrays.asList(
                        new ColumnDefinition(SYSTEM_ID, DataType.text()),
                        new ColumnDefinition(COLUMN_LDAP_SERVER_ID, DataType.text()),
                        new ColumnDefinition(COLUMN_LDAP_SERVER_NAME, DataType.text()),
                        new ColumnDefinition(COLUMN_LDAP_SERVER, DataType.text()),
                        new ColumnDefinition(COLUMN_DELETED_USER_COUNT, DataType.cint()),
                        new ColumnDefinition(COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC, DataType.cboolean())),
                Arrays.asList(SYSTEM_ID, COLUMN_LDAP_SERVER_ID)));

        // Keyed by server id and then email, so one server's users share a partition and a
        // repeated email overwrites its earlier row.
        upgradeSteps.add(new AddTableUpgradeStep(casSessionFactory,
                startingVersion + "_b", resultingVersion, KEY_SPACE,
                LDAP_SYNC_IDENTIFIED_DELETED_USER_DETAILS_COLUMN_FAMILY,
                Arrays.asList(
                        new ColumnDefinition(COLUMN_LDAP_SERVER_ID, DataType.text()),
                        new ColumnDefinition(COLUMN_FIRST_NAME, DataType.text()),
                        new ColumnDefinition(COLUMN_LAST_NAME, DataType.text()),
                        new ColumnDefinition(COLUMN_EMAIL_ID, DataType.text())),
                Arrays.asList(COLUMN_LDAP_SERVER_ID, COLUMN_EMAIL_ID)));
        return upgradeSteps;
    }

    /**
     * Seeds the ACS settings row with warning enabled and a limit of 50, so
     * getLdapSyncDeletedUserWarnSettings finds a row after the upgrade.
     */
    public static Collection<UpgradeStep>
    insertInitialValuesLdapSyncDeletedUserWarnSettingTable(
            SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        List<UpgradeStep> stepList = new ArrayList<>();
        
        stepList.add(new InsertInitialValuesUpgradeStep(sessionFactory, startingVersion,
                resultingVersion, KEY_SPACE, 
                LDAP_SYNC_DELETED_USER_WARN_SETTINGS_COLUMN_FAMILY,
                new String[]{SYSTEM_ID, COLUMN_ENABLE_WARN, COLUMN_WARN_LIMIT},
                new Object[]{DEFAULT_SYSTEM_ID, true, DEFAULT_WARN_LIMIT}));

        return stepList;
    }

    /**
     * Reads only the enable flag and limit from warnSettings and always writes them under ACS; a
     * failure is logged and rethrown.
     */
    @Override
    public void insertLdapSyncDeletedUserWarnSettings(LDAPSyncDeletedUserWarnSetting warnSettings)
            throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Adding ldap sync deleted user warning settings ", warnSettings);
        try
        {
            executeBase(insertLDAPSyncDeletedUserWarnSettings,
                DEFAULT_SYSTEM_ID, warnSettings.isEnableWarn(), warnSettings.getWarnLimit());
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, " Could not add ldap sync deleted user warning settings ", e);
            throw e;
        }
    }

    /**
     * Upserts the warning row for one LDAP server under ACS; writing the same server id again
     * replaces all five stored values.
     */
    @Override
    public void insertLdapSyncIdentifiedDeletedUserWarnDetails(
        LDAPSyncIdentifiedDeletedUserWarnDetail warnDetails) throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Adding ldap sync identified deleted user warning details ", warnDetails);
        try
        {
            executeBase(insertLDAPSyncIdentifiedDeletedUserWarnDetails,
                DEFAULT_SYSTEM_ID, warnDetails.getLdapServerID(), warnDetails.getLdapServerName(),
                warnDetails.getLdapServer(), warnDetails.getDeletedUserCount(),
                        warnDetails.isAllowToDeleteInNextSync());
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, " Could not add ldap sync identified deleted user warning details ", e);
            throw e;
        }
    }

    /**
     * Each user is a separate insert, so a failure stops the loop with earlier rows already
     * written, then logs and rethrows. Users sharing server id and email overwrite each other.
     */
    @Override
    public void insertLdapSyncIdentifiedDeletedUserDetails(
        List<LDAPSyncIdentifiedDeletedUserDetail> userDetails) throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Adding ldap sync identified deleted user details ", userDetails);
        try
        {
            for (LDAPSyncIdentifiedDeletedUserDetail userDetail : userDetails)
            {
                executeBase(insertLDAPSyncIdentifiedDeletedUserDetails,
                        userDetail.getLdapServerID(), userDetail.getFirstName(),
                        userDetail.getLastName(), userDetail.getEmailID());
            }
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, " Could not add ldap sync identified deleted user details ", e);
            throw e;
        }
    }

    /**
     * Returns the single ACS settings row, or null when the result set is null or has no rows.
     */
    @Override
    public LDAPSyncDeletedUserWarnSetting getLdapSyncDeletedUserWarnSettings()
        throws CommonDataStoreException
    {
        try
        {
            ResultSet resultSet = executeBase(selectLDAPSyncDeletedUserWarnSettings, DEFAULT_SYSTEM_ID);
            
            if (resultSet == null)
            {
                return null;
            }

            // Only logs; the iterator check below decides the result, so an empty table still
            // yields null.
            if (resultSet.isExhausted())
            {
                LOGGER.info("LDAP sync deleted user warn settings resultSet is empty");
            }

            Iterator<Row> iterator = resultSet.iterator();

            if (!iterator.hasNext())
            {
                return null;
            }

            // At most one row exists per system id, so the first row is the whole result.
            Row row = iterator.next();
            return new LDAPSyncDeletedUserWarnSetting(DEFAULT_SYSTEM_ID,
                row.getBool(COLUMN_ENABLE_WARN), row.getInt(COLUMN_WARN_LIMIT));
        }
        catch (CommonDataStoreException e)
        {
            LOGGER.logException(e, "Failed to fetch LDAP sync deleted user warn settings : ", e);
            throw e;
        }
    }

    /**
     * Returns warning details for every LDAP server under ACS; a null result set or an empty table
     * yields an empty list.
     */
    @Override
    public List<LDAPSyncIdentifiedDeletedUserWarnDetail>
        getLdapSyncIdentifiedDeletedUserWarnDetails() throws CommonDataStoreException
    {
        List<LDAPSyncIdentifiedDeletedUserWarnDetail> warnDetails = new ArrayList<>();
        ResultSet resultSet = executeBase(selectAllLDAPSyncIdentifiedDeletedUserWarnDetails,
            DEFAULT_SYSTEM_ID);
        
        if (resultSet != null)
        {
            for (Row row : resultSet)
            {
                warnDetails.add(new LDAPSyncIdentifiedDeletedUserWarnDetail(DEFAULT_SYSTEM_ID,
                    row.getString(COLUMN_LDAP_SERVER_ID), row.getString(COLUMN_LDAP_SERVER_NAME),
                        row.getString(COLUMN_LDAP_SERVER), row.getInt(COLUMN_DELETED_USER_COUNT),
                            row.getBool(COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC)));
            }
        }
        
        return warnDetails;
    }

    /**
     * Returns the warning row for one server, or null when none exists; the full key is bound, so
     * at most one row matches.
     */
    @Override
    public LDAPSyncIdentifiedDeletedUserWarnDetail getLdapSyncIdentifiedDeletedUserWarnDetail(
        String ldapServerId) throws CommonDataStoreException
    {
        ResultSet resultSet = executeBase(selectLDAPSyncIdentifiedDeletedUserWarnDetailsForLdapServer,
            DEFAULT_SYSTEM_ID, ldapServerId);
        
        if (resultSet != null)
        {
            Iterator<Row> iterator = resultSet.iterator();

            if (iterator.hasNext())
            {
                Row row = iterator.next();
                return new LDAPSyncIdentifiedDeletedUserWarnDetail(DEFAULT_SYSTEM_ID,
                    row.getString(COLUMN_LDAP_SERVER_ID), row.getString(COLUMN_LDAP_SERVER_NAME),
                        row.getString(COLUMN_LDAP_SERVER), row.getInt(COLUMN_DELETED_USER_COUNT),
                            row.getBool(COLUMN_ALLOW_TO_DELETE_IN_NEXT_SYNC));
            }
        }
        
        return null;
    }

    /**
     * Returns every identified user stored for one server, or an empty list when there are none;
     * store failures are logged and rethrown.
     */
    @Override
    public List<LDAPSyncIdentifiedDeletedUserDetail>
        getLdapSyncIdentifiedDeletedUserDetails(String ldapServerId) throws CommonDataStoreException
    {
        List<LDAPSyncIdentifiedDeletedUserDetail> userDetails = new ArrayList<>();

        try
        {
            // Unlike the other reads, this builds an unprepared statement on each call with
            // ldapServerId inlined as a value instead of a bind marker.
            RegularStatement stmt = QueryBuilder.select
                (COLUMN_LDAP_SERVER_ID, COLUMN_FIRST_NAME, COLUMN_LAST_NAME, COLUMN_EMAIL_ID)
                    .from(KEY_SPACE, LDAP_SYNC_IDENTIFIED_DELETED_USER_DETAILS_COLUMN_FAMILY)
                    .where(QueryBuilder.eq(COLUMN_LDAP_SERVER_ID, ldapServerId));

            ResultSet resultSet = executeBase(stmt);

            if (resultSet != null)
            {
                for (Row row : resultSet)
                {
                    // Values are passed as server id, email, first name, last name, which differs
                    // from the column order of the insert statement.
                    LDAPSyncIdentifiedDeletedUserDetail userDetail =
                        new LDAPSyncIdentifiedDeletedUserDetail(row.getString(COLUMN_LDAP_SERVER_ID),
                            row.getString(COLUMN_EMAIL_ID), row.getString(COLUMN_FIRST_NAME),
                                row.getString(COLUMN_LAST_NAME));
                    userDetails.add(userDetail);
                }
            }
        }
        catch (CommonDataStoreException ce)
        {
            LOGGER.logException(ce, "Failed to fetch all LDAP sync identified user details : ", ce);
            throw ce;
        }

        LOGGER.logBuilderFinest("Returning all LDAP sync identified user details : size =", 
                userDetails.size());
        return userDetails;
    }

    /**
     * Clears the whole ACS partition of the warn details table, covering every server in one
     * statement.
     */
    @Override
    public void deleteAllLdapSyncIdentifiedDeletedUserWarnDetails() throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Deleting all ldap sync identified deleted user warn details");
        executeBase(deleteAllLDAPSyncIdentifiedDeletedUserWarnDetails, DEFAULT_SYSTEM_ID);
    }

    /**
     * Removes the warn row for one server; its identified-user rows are kept until
     * deleteLdapSyncIdentifiedDeletedUserDetails runs.
     */
    @Override
    public void deleteLdapSyncIdentifiedDeletedUserWarnDetails(String ldapServerId)
        throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Deleting ldap sync identified deleted user warn details for ldap server id ",
            ldapServerId);
        executeBase(deleteLDAPSyncIdentifiedDeletedUserWarnDetails, DEFAULT_SYSTEM_ID, ldapServerId);
    }

    /**
     * Removes the whole partition for this server id in the identified-user table.
     */
    @Override
    public void deleteLdapSyncIdentifiedDeletedUserDetails(String ldapServerId)
            throws CommonDataStoreException
    {
        LOGGER.logBuilderFine("Deleting ldap sync identified deleted user details for ldap server id ",
            ldapServerId);
        executeBase(deleteLDAPSyncIdentifiedDeletedUserDetails, ldapServerId);
    }
      
    /**
     * Runs one update per entry with no batch, so a failure part way leaves earlier flags changed;
     * only the flag and server id are read from each detail.
     */
    @Override
    public void updateAllowToDeleteInNextSyncWarnDetails(
            List<LDAPSyncIdentifiedDeletedUserWarnDetail> warnDetails)
            throws CommonDataStoreException {
        for (LDAPSyncIdentifiedDeletedUserWarnDetail warnDetail : warnDetails) {
            executeBase(updateAllowToDeleteInNextSyncWarnDetails,
                    warnDetail.isAllowToDeleteInNextSync(), DEFAULT_SYSTEM_ID,
                    warnDetail.getLdapServerID());
        }
    }

    /**
     * Updates the ACS settings row in place, binding enable flag, limit, then system id to match
     * the statement's marker order.
     */
    @Override
    public void updateLDAPSyncDeletedWarningSettings(LDAPSyncDeletedUserWarnSetting warnSettings)
            throws CommonDataStoreException {
        executeBase(updateLDAPSyncDeletedUserWarnSettings, warnSettings.isEnableWarn(),
                warnSettings.getWarnLimit(), DEFAULT_SYSTEM_ID);
    }
}
