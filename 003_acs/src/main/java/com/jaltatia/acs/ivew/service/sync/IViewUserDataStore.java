/*
 * Builds ordered lists of Cassandra schema upgrade steps for the "acs" keyspace. The steps cover
 * the user, virtual room and config sync tables, the case-folded search columns added later, five
 * lookup tables keyed by member and a search value, and two column additions that also write a
 * resync flag. Each public static factory returns a list of chained steps, where each step's
 * starting version is the previous step's resulting version, running from the caller's
 * startingVersion to its resultingVersion. Intermediate versions are resultingVersion plus a
 * suffix, so the chain holds only if the steps run in list order. Column lists come from the two
 * static name arrays, with each type chosen by name.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.DropIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.InsertValueUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The instance only hands its SessionFactory to the base class; all schema work here is in static
 * methods that take their own SessionFactory.
 */
@Deprecated
public class IViewUserDataStore extends AbstractCassandraDataStoreBase {

    /**
     * Keyspace that every step built in this class targets, including the step that creates the
     * keyspace itself.
     */
    public static final String IVIEW_SYNC_KEYSPACE = "acs";

    /**
     * Column names for iview_user_sync and, through getInitialTablesColumnDefinitions, for the
     * five lookup tables; array order is the order in which the definitions are built.
     */
    private static final String[] INITIAL_USER_COLUMNS;
    /**
     * Column names for iview_virtual_room_sync; createInitialUpgradeSteps gives attendees,
     * ReservedPorts and AdvancedProperties explicit types, and every other name uses the
     * one-argument ColumnDefinition.
     */
    private static final String[] VR_COLUMNS;
    static {
        INITIAL_USER_COLUMNS = new String[]{
                "MemberId",
                "UserId",
                "LoginID",
                "LoginID_LC",
                "FirstName",
                "FirstName_LC",
                "LastName",
                "LastName_LC",
                "Email",
                "Email_LC",
                "TelephoneOffice",
                "TelephoneOffice_LC",
                "TelephoneMobile",
                "TimeZoneId",
                "DefaultTerminalId",
                "DefaultVirtualRoomId",
                "DefaultMeetingTypeId",
                "LocationId",
                "Schedulable",
                "Reservable",
                "AllowStreaming",
                "AllowRecording",
                "lastTimeStamp",
                "UserGroup",
                "MaxBandwidth",
                "isAllowUseOthersVirtualRoom",
                "isAllowViewAllMeetingsInUserPortal",
                "recordingProfileId",
                "MeetingServices",
                "proposition",
                "localUser"
        };

        VR_COLUMNS = new String[]{
                "MemberId",
                "UserId",
                "VirtualRoomId",
                "Name",
                "ModeratorPIN",
                "AccessPIN",
                "Number",
                "Default",
                "Public",
                "Priority",
                "Description",
                "OneTimePINRequired",
                "StreamingStatus",
                "attendees",
                "ReservedPorts",
                "AllowStreaming",
                "AllowRecording",
                "ServiceTemplateId",
                "MaxParticipants",
                "ServicePrefix",
                "allowKnocking",
                "BlockDialIn",
                "AutoExtend",
                "WaitingRoom",
                "AdvancedProperties",
                "AllowInstantMeeting"
        };
    }

    public IViewUserDataStore(SessionFactory sessionFactory) {
        super(sessionFactory);
    }


    /**
     * Creates the keyspace, the user sync table keyed by UserId with six secondary indexes, the
     * virtual room table keyed by VirtualRoomId with two indexes, and the config table keyed by
     * MemberId. For resultingVersion "5" the chain is startingVersion, "5_keySpace", "5_a" through
     * "5_j", then "5", so resultingVersion is reached only by the config table step, the twelfth
     * and last.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion, String resultingVersion) {
        final List<UpgradeStep> upgradeSteps = new ArrayList<>();

        // The keyspace step comes first because every later step here creates a table or index
        // inside IVIEW_SYNC_KEYSPACE.
        upgradeSteps.add(new AddKeyspaceUpgradeStep(sessionFactory,
                startingVersion,
                resultingVersion + "_keySpace",
                IVIEW_SYNC_KEYSPACE,
                1
        ));

        // Built fresh by getInitialTablesColumnDefinitions; createIndicesTablesUpgradeSteps builds
        // the same column set for its five lookup tables.
        final ArrayList<ColumnDefinition> userColumns = getInitialTablesColumnDefinitions();
        // The primary key is UserId alone, so lookups by MemberId, Email and the other columns
        // below go through the secondary indexes added next.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_keySpace",
                resultingVersion + "_a",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                userColumns, Collections.singletonList("UserId")));



        // Each index step starts at the version the previous step ends at; inserting a step means
        // renaming the suffixes after it so the chain stays unbroken.
        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_a",
                resultingVersion + "_b",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "MemberId"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_b",
                resultingVersion + "_c",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "Email"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_c",
                resultingVersion + "_d",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "FirstName"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_d",
                resultingVersion + "_e",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LastName"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_e",
                resultingVersion + "_f",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "TelephoneOffice"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_f",
                resultingVersion + "_g",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LoginID"
        ));

        // Builds the virtual room columns in VR_COLUMNS order; any name not matched by the switch
        // falls to the default one-argument ColumnDefinition.
        final ArrayList<ColumnDefinition> vrColumns = new ArrayList<>();
        for (String columnName : VR_COLUMNS) {
            switch (columnName) {
                case "attendees":
                    // attendees is a list of text-to-text maps, built with the driver's list
                    // factory with its frozen flag set to true.
                    vrColumns.add(new ColumnDefinition(columnName, DataType.list(DataType.map(DataType.text(), DataType.text()), true)));
                    break;
                case "ReservedPorts":
                case "AdvancedProperties":
                    vrColumns.add(new ColumnDefinition(columnName, DataType.map(DataType.text(), DataType.text())));
                    break;
                default:
                    vrColumns.add(new ColumnDefinition(columnName));
                    break;
            }
        }
        // Starts from "_g", where the last user index step ends, so the virtual room table comes
        // only after all six user indexes.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_g",
                resultingVersion + "_h",
                IVIEW_SYNC_KEYSPACE,
                "iview_virtual_room_sync",
                vrColumns,
                Collections.singletonList("VirtualRoomId")));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_h",
                resultingVersion + "_i",
                IVIEW_SYNC_KEYSPACE,
                "iview_virtual_room_sync",
                "MemberId"));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_i",
                resultingVersion + "_j",
                IVIEW_SYNC_KEYSPACE,
                "iview_virtual_room_sync",
                "UserId"));

        // The config table holds only a MemberId key and a bigint lastTimeStamp; the
        // InsertValueUpgradeStep calls further down write their flag row into this table.
        final ArrayList<ColumnDefinition> configColulmns = new ArrayList<>();
        configColulmns.add(new ColumnDefinition("MemberId"));
        configColulmns.add(new ColumnDefinition("lastTimeStamp", DataType.bigint()));

        // Ends at resultingVersion itself, which closes the chain.
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_j",
                resultingVersion,
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_config",
                configColulmns, Collections.singletonList("MemberId")
        ));

        return upgradeSteps;
    }

    /**
     * Adds five text columns with the _LC suffix to iview_user_sync, indexes each one, then drops
     * the indexes on Email, FirstName, LastName, LoginID and TelephoneOffice. That is fifteen
     * steps, chained from startingVersion through suffixes "_a" to "_n" and then to
     * resultingVersion. Every new index is created before any old one is dropped; for example,
     * Email_LC is indexed at "_f" and Email's index is dropped at "_k". The MemberId index from
     * createInitialUpgradeSteps is left in place.
     */
    public static Collection<UpgradeStep> upgradeIviewUserSyncTable(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
        final List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // All five column additions come before any index step, because each index step names a
        // column by name on the table.
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                startingVersion,
                resultingVersion + "_a",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                new ColumnDefinition("Email_LC", DataType.text())));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_a",
                resultingVersion + "_b",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                new ColumnDefinition("FirstName_LC", DataType.text())));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_b",
                resultingVersion + "_c",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                new ColumnDefinition("LastName_LC", DataType.text())));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_c",
                resultingVersion + "_d",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                new ColumnDefinition("LoginID_LC", DataType.text())));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_d",
                resultingVersion + "_e",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                new ColumnDefinition("TelephoneOffice_LC", DataType.text())));

        // Each _LC column is indexed in the same order in which it was added: Email, FirstName,
        // LastName, LoginID, TelephoneOffice.
        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_e",
                resultingVersion + "_f",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "Email_LC"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_f",
                resultingVersion + "_g",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "FirstName_LC"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_g",
                resultingVersion + "_h",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LastName_LC"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_h",
                resultingVersion + "_i",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LoginID_LC"
        ));

        upgradeSteps.add(new AddIndexUpgradeStep(sessionFactory,
                resultingVersion + "_i",
                resultingVersion + "_j",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "TelephoneOffice_LC"
        ));

        // Drops begin only at "_j", after all five _LC indexes exist.
        upgradeSteps.add(new DropIndexUpgradeStep(sessionFactory,
                resultingVersion + "_j",
                resultingVersion + "_k",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "Email"
        ));

        upgradeSteps.add(new DropIndexUpgradeStep(sessionFactory,
                resultingVersion + "_k",
                resultingVersion + "_l",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "FirstName"
        ));

        upgradeSteps.add(new DropIndexUpgradeStep(sessionFactory,
                resultingVersion + "_l",
                resultingVersion + "_m",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LastName"
        ));

        upgradeSteps.add(new DropIndexUpgradeStep(sessionFactory,
                resultingVersion + "_m",
                resultingVersion + "_n",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "LoginID"
        ));

        // The last drop ends at resultingVersion itself, closing the fifteen-step chain.
        upgradeSteps.add(new DropIndexUpgradeStep(sessionFactory,
                resultingVersion + "_n",
                resultingVersion,
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                "TelephoneOffice"
        ));

        return upgradeSteps;
    }

    /**
     * Creates five tables in the acs keyspace, each with every initial user column and a
     * three-part key of MemberId, one _LC search column and UserId, so rows are addressed by
     * member and that value. The chain runs from startingVersion through four descriptive suffixes
     * to resultingVersion. addVirtualRoomIdsUpgradeStep and addEventConferenceUpgradeStep name
     * these same five tables.
     */
    public static Collection<UpgradeStep> createIndicesTablesUpgradeSteps(final SessionFactory sessionFactory, final String startingVersion, final String resultingVersion) {
        final List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // One list instance is passed to all five table steps below.
        final ArrayList<ColumnDefinition> userColumns = getInitialTablesColumnDefinitions();
        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                startingVersion,
                resultingVersion + "_iview_user_table_mail_index",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_email_idx",
                userColumns,
                Arrays.asList("MemberId",
                        "Email_LC",
                        "UserId")));

        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_table_mail_index",
                resultingVersion + "_iview_user_table_first_name_index",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_first_name_idx",
                userColumns,
                Arrays.asList("MemberId",
                        "FirstName_LC",
                        "UserId")));

        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_table_first_name_index",
                resultingVersion + "_iview_user_table_last_name_index",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_last_name_idx",
                userColumns,
                Arrays.asList("MemberId",
                        "LastName_LC",
                        "UserId")));

        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_table_last_name_index",
                resultingVersion + "_iview_user_table_phone_index",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_telephone_office_idx",
                userColumns,
                Arrays.asList("MemberId",
                        "TelephoneOffice_LC",
                        "UserId")));

        upgradeSteps.add(new AddTableUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_table_phone_index",
                resultingVersion,
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_login_idx",
                userColumns,
                Arrays.asList("MemberId",
                        "LoginID_LC",
                        "UserId")));

        return upgradeSteps;
    }

    /**
     * Adds a set<text> column vr_ids to iview_user_sync and to each of the five lookup tables from
     * createIndicesTablesUpgradeSteps, then writes a resync flag into iview_sync_config. The chain
     * runs from startingVersion through six suffixed versions to resultingVersion, seven steps in
     * all.
     */
    public static Collection<UpgradeStep> addVirtualRoomIdsUpgradeStep(final SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion) {
        final List<UpgradeStep> upgradeSteps = new ArrayList<>();
        // One ColumnDefinition instance is reused for all six tables, so the column has the same
        // name and type everywhere.
        ColumnDefinition vrIds = new ColumnDefinition("vr_ids", DataType.set(DataType.text()));
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                startingVersion,
                resultingVersion + "_iview_user_sync_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                vrIds
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_sync_add_vrids",
                resultingVersion + "_iview_email_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_email_idx",
                vrIds
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_email_add_vrids",
                resultingVersion + "_iview_fn_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_first_name_idx",
                vrIds
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_fn_add_vrids",
                resultingVersion + "_iview_ln_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_last_name_idx",
                vrIds
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_ln_add_vrids",
                resultingVersion + "_iview_telephone_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_telephone_office_idx",
                vrIds
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_telephone_add_vrids",
                resultingVersion + "_iview_login_add_vrids",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_login_idx",
                vrIds
        ));

        // The last step passes iview_sync_config, the MemberId column with the value usersResync,
        // and the lastTimeStamp column with USERS_RESYNC_REQUIRED. It is the same insert that
        // addEventConferenceUpgradeStep ends with.
        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory,
                resultingVersion + "_iview_login_add_vrids",
                resultingVersion,
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_config",
                "MemberId",
                "usersResync",
                "lastTimeStamp",
                IViewUserSyncDataStoreConstants.USERS_RESYNC_REQUIRED));

        return upgradeSteps;
    }


    /**
     * Follows the same seven-step pattern as addVirtualRoomIdsUpgradeStep, here for a text column
     * CanScheduleEventConference on the user table and the five lookup tables. It ends with the
     * same usersResync write to the config table, and its suffixes end in _event_conference
     * instead of _vrids.
     */
    public static Collection<UpgradeStep> addEventConferenceUpgradeStep(final SessionFactory sessionFactory,
            final String startingVersion, final String resultingVersion) {
        final List<UpgradeStep> upgradeSteps = new ArrayList<>();
        ColumnDefinition eventConference = new ColumnDefinition("CanScheduleEventConference", DataType.text());
        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                startingVersion,
                resultingVersion + "_iview_user_sync_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_user_sync",
                eventConference
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_user_sync_add_event_conference",
                resultingVersion + "_iview_email_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_email_idx",
                eventConference
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_email_add_event_conference",
                resultingVersion + "_iview_fn_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_first_name_idx",
                eventConference
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_fn_add_event_conference",
                resultingVersion + "_iview_ln_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_last_name_idx",
                eventConference
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_ln_add_event_conference",
                resultingVersion + "_iview_telephone_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_telephone_office_idx",
                eventConference
        ));

        upgradeSteps.add(new AddColumnUpgradeStep(sessionFactory,
                resultingVersion + "_iview_telephone_add_event_conference",
                resultingVersion + "_iview_login_add_event_conference",
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_login_idx",
                eventConference
        ));

        upgradeSteps.add(new InsertValueUpgradeStep(sessionFactory,
                resultingVersion + "_iview_login_add_event_conference",
                resultingVersion,
                IVIEW_SYNC_KEYSPACE,
                "iview_sync_config",
                "MemberId",
                "usersResync",
                "lastTimeStamp",
                IViewUserSyncDataStoreConstants.USERS_RESYNC_REQUIRED));


        return upgradeSteps;
    }


    /**
     * Maps INITIAL_USER_COLUMNS to definitions in array order and builds a new list on each call.
     * MeetingServices becomes a frozen-flagged list of text maps, UserGroup and proposition become
     * text-to-text maps, and lastTimeStamp becomes a bigint. Any other name gets the one-argument
     * ColumnDefinition. Both createInitialUpgradeSteps and createIndicesTablesUpgradeSteps call
     * this method, so a name added to the array reaches the user table and all five lookup tables.
     */
    private static ArrayList<ColumnDefinition> getInitialTablesColumnDefinitions() {
        final ArrayList<ColumnDefinition> userColumns = new ArrayList<>();
        for (String column : INITIAL_USER_COLUMNS) {
            switch (column) {
            case "MeetingServices":
                userColumns.add(new ColumnDefinition(column, DataType.list(DataType.map(DataType.text(), DataType.text()), true)));
                break;
            case "UserGroup":
            case "proposition":
                userColumns.add(new ColumnDefinition(column, DataType.map(DataType.text(), DataType.text())));
                break;
            // Typed as bigint here, the same type as the lastTimeStamp column in
            // iview_sync_config.
            case "lastTimeStamp":
                userColumns.add(new ColumnDefinition(column, DataType.bigint()));
                break;
            default:
                userColumns.add(new ColumnDefinition(column));
                break;
            }
        }
        return userColumns;
    }

}
