/*
 * Builds the upgrade steps that create the configuration tables of the CAS keyspace in Cassandra
 * and fill some with their first rows. createInitialUpgradeSteps chains its steps through the
 * private Chain class: each step starts at the version the previous one reached and ends at a
 * fresh intermediate label, and the last insert lands on the resulting version. The other factory
 * methods each build a one- or two-step chain for a single table pair. Table and column names come
 * from the DAO and store classes, so the schema and the code using it share one source.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.DataType;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.oauth.dao.impl.ClientOAuthConfigDAOImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The tables of the CAS configuration stores in keyspace CAS_Common_Data, with their initial
 * rows. The steps form one chain from startingVersion to resultingVersion.
 */
public final class CasDataStoreSchema {

    /** Table of the system properties (feature parameters). */
    public static final String SYSTEM_PROPERTIES_TABLE = "system_properties";
    /** Table of the automatic system backup settings. */
    public static final String AUTO_BACKUP_TABLE = "system_auto_backup";
    /** Table of the CORS configuration of the interfaces. */
    public static final String CORS_TABLE = "cors_configuration";

    /** Spaces domains offered for single sign-on when none are configured. */
    static final String DEFAULT_SSO_SPACES_DOMAINS =
            System.getProperty("com.jaltatia.cas.spaces.sso.domains", "[\"accounts.spaces.local\"]");

    private CasDataStoreSchema() {
    }

    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sf, String startingVersion,
            String resultingVersion) {
        String ks = Constants.KEY_SPACE;
        List<UpgradeStep> steps = new ArrayList<>();
        // Java evaluates arguments left to right, so in each constructor call v.from() returns the
        // previous end before v.to() advances it. Example from 1.0 to 2.0: configuration table 1.0
        // to 2.0_1, its insert 2.0_1 to 2.0_2, and so on up to the CORS table 2.0_7 to 2.0_8 and
        // the CORS insert 2.0_8 to 2.0, nine steps in all.
        Chain v = new Chain(startingVersion, resultingVersion);

        // Key-value table of ConfigurationStore with name as its primary key; its single initial
        // row holds the spaces SSO domains.
        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, ConfigurationStore.TABLE,
                Arrays.asList(new ColumnDefinition(KeyValueTable.NAME), new ColumnDefinition(KeyValueTable.VALUE)),
                Collections.singletonList(KeyValueTable.NAME)));
        // The default domains come from a system property read once at class load, so the property
        // must be set before this class is first used.
        steps.add(new InsertInitialValuesUpgradeStep(sf, v.from(), v.to(), ks, ConfigurationStore.TABLE,
                new String[] { KeyValueTable.NAME, KeyValueTable.VALUE },
                new Object[] { ConfigurationStore.KEY_SSO_SPACES_DOMAINS, DEFAULT_SSO_SPACES_DOMAINS }));

        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, SYSTEM_PROPERTIES_TABLE,
                Arrays.asList(new ColumnDefinition(SystemPropertyColumns.NAME), new ColumnDefinition(SystemPropertyColumns.VALUE),
                        new ColumnDefinition(SystemPropertyColumns.DESCRIPTION)),
                Collections.singletonList(SystemPropertyColumns.NAME)));
        // Three rows, each array giving name, value and description in the column order listed;
        // values are passed as strings, so "false" is text here.
        steps.add(new InsertInitialValuesUpgradeStep(sf, v.from(), v.to(), ks, SYSTEM_PROPERTIES_TABLE,
                new String[] { SystemPropertyColumns.NAME, SystemPropertyColumns.VALUE, SystemPropertyColumns.DESCRIPTION },
                new Object[] { "NODETOOL_REPAIR_MANAGEMENT", "NONE",
                        "Weekday of the weekly Cassandra repair (NONE, MONDAY ... SUNDAY)" },
                new Object[] { "RESTRICTED_CONTACT_SEARCH", "false", "Restrict directory contact searches" },
                new Object[] { "FETCH_ROLE_FROM_LDAP", "false", "Read the roles of token users from LDAP" }));

        // Repair status per node, keyed by NODE_IP; time taken is bigint, retry count int, and
        // last repair time a timestamp.
        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, NodetoolRepairMgmtDAOImpl.TABLE,
                Arrays.asList(new ColumnDefinition(NodetoolRepairMgmtDAOImpl.NODE_IP),
                        new ColumnDefinition(NodetoolRepairMgmtDAOImpl.STATUS),
                        new ColumnDefinition(NodetoolRepairMgmtDAOImpl.TIME_TAKEN, DataType.bigint()),
                        new ColumnDefinition(NodetoolRepairMgmtDAOImpl.LAST_REPAIR_TIME, DataType.timestamp()),
                        new ColumnDefinition(NodetoolRepairMgmtDAOImpl.ERROR),
                        new ColumnDefinition(NodetoolRepairMgmtDAOImpl.RETRY_COUNT, DataType.cint())),
                Collections.singletonList(NodetoolRepairMgmtDAOImpl.NODE_IP)));

        // One keytab per realm, stored as a blob with the time it was updated.
        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, KeytabStore.TABLE,
                Arrays.asList(new ColumnDefinition(KeytabStore.REALM), new ColumnDefinition(KeytabStore.KEYTAB, DataType.blob()),
                        new ColumnDefinition(KeytabStore.UPDATED, DataType.timestamp())),
                Collections.singletonList(KeytabStore.REALM)));

        // Backup settings keyed by ID; the start date and last backup time are bigint columns, the
        // interval and maximum count int columns.
        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, AUTO_BACKUP_TABLE,
                Arrays.asList(new ColumnDefinition(AutoBackupColumns.ID), new ColumnDefinition(AutoBackupColumns.PASSWORD),
                        new ColumnDefinition(AutoBackupColumns.START_DATE_MS, DataType.bigint()),
                        new ColumnDefinition(AutoBackupColumns.INTERVAL_HOURS, DataType.cint()),
                        new ColumnDefinition(AutoBackupColumns.MAX_BACKUPS, DataType.cint()),
                        new ColumnDefinition(AutoBackupColumns.LAST_BACKUP_TIME_MS, DataType.bigint()),
                        new ColumnDefinition(AutoBackupColumns.LAST_BACKUP_STATUS)),
                Collections.singletonList(AutoBackupColumns.ID)));

        // The CORS columns are named by literals here, and the insert below repeats the same
        // literals, so renaming a column means changing both steps.
        steps.add(new AddTableUpgradeStep(sf, v.from(), v.to(), ks, CORS_TABLE,
                Arrays.asList(new ColumnDefinition("cors_type"), new ColumnDefinition("enable", DataType.cboolean()),
                        new ColumnDefinition("any_origin_access", DataType.cboolean()), new ColumnDefinition("domains"),
                        new ColumnDefinition("same_site")),
                Collections.singletonList("cors_type")));
        // v.last() ends the chain on resultingVersion itself, so a step added after this one must
        // take over the last() call. Both rows, ADMIN and SERVICE, start disabled, with any-origin
        // access off, an empty domain list and same_site "None".
        steps.add(new InsertInitialValuesUpgradeStep(sf, v.from(), v.last(), ks, CORS_TABLE,
                new String[] { "cors_type", "enable", "any_origin_access", "domains", "same_site" },
                new Object[] { "ADMIN", false, false, "", "None" },
                new Object[] { "SERVICE", false, false, "", "None" }));
        return steps;
    }

    /** The table of the OAuth client settings (ClientOAuthConfigDAOImpl). */
    public static Collection<UpgradeStep> createOAuthClientTable(SessionFactory sf, String startingVersion,
            String resultingVersion) {
        // One column per name in ClientOAuthConfigDAOImpl.COLUMNS, in that order; the first name
        // becomes the primary key, so the order of that array matters.
        List<ColumnDefinition> columns = new ArrayList<>();
        for (String column : ClientOAuthConfigDAOImpl.COLUMNS) {
            columns.add(new ColumnDefinition(column));
        }
        return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sf, startingVersion, resultingVersion,
                Constants.KEY_SPACE, ClientOAuthConfigDAOImpl.TABLE, columns,
                Collections.singletonList(ClientOAuthConfigDAOImpl.COLUMNS[0])));
    }

    /** The table of the certificates found expired or about to expire (ExpiredCertificateDAOImpl). */
    public static Collection<UpgradeStep> createExpiredCertificateTable(SessionFactory sf, String startingVersion,
            String resultingVersion) {
        // Keyed by interface name alone, so each interface holds a single row of expiry status,
        // issuer, subject and date.
        return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sf, startingVersion, resultingVersion,
                Constants.KEY_SPACE, ExpiredCertificateDAOImpl.TABLE,
                Arrays.asList(new ColumnDefinition(ExpiredCertificateDAOImpl.INTERFACE_NAME),
                        new ColumnDefinition(ExpiredCertificateDAOImpl.EXPIRY_STATUS),
                        new ColumnDefinition(ExpiredCertificateDAOImpl.ISSUER),
                        new ColumnDefinition(ExpiredCertificateDAOImpl.SUBJECT),
                        new ColumnDefinition(ExpiredCertificateDAOImpl.EXPIRY_DATE)),
                Collections.singletonList(ExpiredCertificateDAOImpl.INTERFACE_NAME)));
    }

    /** The iView parameter table (IViewDataStore) and the performance data status table. */
    public static Collection<UpgradeStep> createIViewAndPerfTables(SessionFactory sf, String startingVersion,
            String resultingVersion) {
        // Two steps need a label between them: start to resultingVersion_1 for the iView table,
        // then _1 to resultingVersion for the performance status table. Example: 3.1 to 3.2 gives
        // 3.1, then 3.2_1, then 3.2.
        String middle = resultingVersion + "_1";
        return Arrays.<UpgradeStep>asList(
                new AddTableUpgradeStep(sf, startingVersion, middle, Constants.KEY_SPACE, IViewDataStore.TABLE,
                        Arrays.asList(new ColumnDefinition(KeyValueTable.NAME), new ColumnDefinition(KeyValueTable.VALUE)),
                        Collections.singletonList(KeyValueTable.NAME)),
                new AddTableUpgradeStep(sf, middle, resultingVersion, Constants.KEY_SPACE, PerfDataGenerationStore.TABLE,
                        Arrays.asList(new ColumnDefinition(PerfDataGenerationStore.ID),
                                new ColumnDefinition(PerfDataGenerationStore.STATUS)),
                        Collections.singletonList(PerfDataGenerationStore.ID)));
    }

    /** Column names of the system properties table. */
    static final class SystemPropertyColumns {
        static final String NAME = "name";
        static final String VALUE = "value";
        static final String DESCRIPTION = "description";

        private SystemPropertyColumns() {
        }
    }

    /** Column names of the automatic backup table. */
    static final class AutoBackupColumns {
        static final String ID = "id";
        static final String PASSWORD = "backup_file_password";
        static final String START_DATE_MS = "backup_start_date_ms";
        static final String INTERVAL_HOURS = "backup_interval_hours";
        static final String MAX_BACKUPS = "max_backup_count";
        static final String LAST_BACKUP_TIME_MS = "last_backup_time_ms";
        static final String LAST_BACKUP_STATUS = "last_backup_status";

        private AutoBackupColumns() {
        }
    }

    /** Version labels of a chain of steps: start, resultingVersion_1, _2, ..., resultingVersion. */
    private static final class Chain {
        private final String resultingVersion;
        /**
         * Label the next step starts from; to() and last() move it forward.
         */
        private String current;
        /**
         * Count of intermediate labels handed out so far; the first to() yields _1.
         */
        private int n;

        Chain(String startingVersion, String resultingVersion) {
            this.current = startingVersion;
            this.resultingVersion = resultingVersion;
        }

        /**
         * Does not advance the chain; within one step it must be called before to().
         */
        String from() {
            return current;
        }

        /**
         * Each call advances the chain, so calling to() twice for one step would leave a label
         * that no step starts from.
         */
        String to() {
            current = resultingVersion + "_" + (++n);
            return current;
        }

        String last() {
            current = resultingVersion;
            return current;
        }
    }
}
