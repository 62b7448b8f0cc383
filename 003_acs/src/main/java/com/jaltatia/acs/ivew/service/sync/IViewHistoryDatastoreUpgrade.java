/*
 * Builds the ordered lists of Cassandra schema and data upgrade steps for the iView history store
 * in the acs keyspace. The initial list creates the keyspace, then a user history table with a
 * secondary index on USER_ID, then a table of index reset timestamps. The resync list only inserts
 * a planned reset row. Each step carries a from-version and a to-version, and consecutive steps
 * are chained so that one step's to-version is the next step's from-version, which fixes the order
 * they must run in.
 */
package com.jaltatia.acs.ivew.service.sync;

import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.InsertInitialValuesUpgradeStep;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class IViewHistoryDatastoreUpgrade {
    //<editor-fold defaultstate="collapsed" desc="Create initial">
    public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory helper,
            String startingVersion, String resultingVersion) {
        // Steps are chained through intermediate versions: with resultingVersion "5" the path is
        // startingVersion, then 5_keySpace, 5_a, 5_b and finally 5, so the returned list must run
        // in insertion order.
        ArrayList<UpgradeStep> upgradeSteps = new ArrayList<>();
        upgradeSteps.add(new AddKeyspaceUpgradeStep(
                helper,
                startingVersion,
                resultingVersion + "_keySpace",
                "acs",
                1));
        
        // create user's dataStore
        ArrayList<ColumnDefinition> userColumns = new ArrayList<>();
        userColumns.add(new ColumnDefinition("MEMBER_ID", DataType.text()));
        userColumns.add(new ColumnDefinition("TIMESTAMP", DataType.bigint()));
        userColumns.add(new ColumnDefinition("USER_ID", DataType.text()));
        userColumns.add(new ColumnDefinition("USER_DATA", DataType.text()));
        // The primary key spans MEMBER_ID, TIMESTAMP and USER_ID, so USER_DATA is the only non-key
        // column and each member, time and user triple holds one row.
        upgradeSteps.add(new AddTableUpgradeStep(
                helper,
                resultingVersion + "_keySpace",
                resultingVersion + "_a",
                "acs",
                "iview_user_history",
                userColumns,
                Arrays.asList("MEMBER_ID", "TIMESTAMP", "USER_ID")));
        // Adds a secondary index on USER_ID so rows can be queried by user alone.
        upgradeSteps.add(new AddIndexUpgradeStep(
                helper,
                resultingVersion + "_a",
                resultingVersion + "_b",
                "acs",
                "iview_user_history",
                "USER_ID"
        ));
        
        // *** table to record iView index reset timestamps
        ArrayList<ColumnDefinition> columns = new ArrayList<>();
        columns.add(new ColumnDefinition("TIMESTAMP_TYPE", DataType.text()));
        columns.add(new ColumnDefinition("TIMESTAMP_VALUE", DataType.bigint()));
        columns.add(new ColumnDefinition("RESET_STATUS", DataType.text()));
        // Keyed by TIMESTAMP_TYPE alone, so the table holds at most one row per timestamp type.
        Set<String> keys = Collections.singleton("TIMESTAMP_TYPE");
        
        upgradeSteps.add(new AddTableUpgradeStep(
                helper,
                resultingVersion + "_b",
                resultingVersion,
                "acs",
                "iview_index_reset_timestamps",
                columns,
                keys));
        
        return upgradeSteps;
    }

    public static List<UpgradeStep> getResyncUpgradeSteps(SessionFactory helper,
            String startingVersion, String resultingVersion) {
        List<UpgradeStep> upgradeSteps = new LinkedList<>();

        // Only insert into iview_index_reset_timestamps
        upgradeSteps.add(new InsertInitialValuesUpgradeStep(
                helper,
                startingVersion,
                resultingVersion,
                "acs",
                "iview_index_reset_timestamps",
                new String[] { "TIMESTAMP_TYPE", "RESET_STATUS", "TIMESTAMP_VALUE" },
                new Object[] { IViewHistoryDatastore.TimestampTypes.CASSANDRA_PLANNED_RESET_TIMESTAMP.name(), "PLANNED",
                    System.currentTimeMillis() },
                new Object[0]));

        return upgradeSteps;
    }
    //</editor-fold>
}
