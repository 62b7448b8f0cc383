/*
 * Reads and writes the automatic backup settings and the last backup result, all in the single row
 * keyed by ROW_ID. Settings and outcome are written by two separate prepared UPDATE statements
 * that touch different columns. Saving settings therefore never disturbs the recorded outcome, and
 * recording an outcome never disturbs the settings. getSystembackupDetails turns the row, or its
 * absence, into an AutoBackupConfigParams, and save re-reads through it.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.AutoBackupConfigParams;
import com.jaltatia.cas.common.AutomaticBackupStatus;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.datastore.CasDataStoreSchema.AutoBackupColumns;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The automatic system backup settings and the outcome of the last backup: one row of the
 * Cassandra table {@value CasDataStoreSchema#AUTO_BACKUP_TABLE}.
 */
public class SystemAutoBackupDaoImpl extends AbstractCassandraDataStoreBase {

    private static final String TABLE = CasDataStoreSchema.AUTO_BACKUP_TABLE;
    /**
     * The only row key that any statement here uses.
     */
    private static final String ROW_ID = "system";

    private final CassandraPreparedStatement select;
    private final CassandraPreparedStatement saveSettings;
    private final CassandraPreparedStatement saveStatus;

    public SystemAutoBackupDaoImpl() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public SystemAutoBackupDaoImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        String ks = Constants.KEY_SPACE;
        select = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().from(ks, TABLE)
                .where(QueryBuilder.eq(AutoBackupColumns.ID, QueryBuilder.bindMarker())));
        // Markers are bound as password, start date, interval, maximum count and then the row key;
        // save passes its values in that order.
        saveSettings = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(ks, TABLE)
                .with(QueryBuilder.set(AutoBackupColumns.PASSWORD, QueryBuilder.bindMarker()))
                .and(QueryBuilder.set(AutoBackupColumns.START_DATE_MS, QueryBuilder.bindMarker()))
                .and(QueryBuilder.set(AutoBackupColumns.INTERVAL_HOURS, QueryBuilder.bindMarker()))
                .and(QueryBuilder.set(AutoBackupColumns.MAX_BACKUPS, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(AutoBackupColumns.ID, QueryBuilder.bindMarker())));
        // Touches only the two outcome columns, bound as time, status name and row key.
        saveStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(ks, TABLE)
                .with(QueryBuilder.set(AutoBackupColumns.LAST_BACKUP_TIME_MS, QueryBuilder.bindMarker()))
                .and(QueryBuilder.set(AutoBackupColumns.LAST_BACKUP_STATUS, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(AutoBackupColumns.ID, QueryBuilder.bindMarker())));
    }

    /**
     * The backup settings and last outcome; with nothing stored, no password, start date 0,
     * interval 0 (no automatic backup) and status NONE.
     */
    public AutoBackupConfigParams getSystembackupDetails() throws CommonDataStoreException {
        Row row = getSingleRowBase(executeBase(select, ROW_ID));
        AutoBackupConfigParams params = new AutoBackupConfigParams();
        // Set before the row check so that the no-row case also reports NONE.
        params.setLastBackupStatus(AutomaticBackupStatus.NONE.name());
        if (row != null) {
            params.setBackupFilePassword(getStringColumnValue(row, AutoBackupColumns.PASSWORD));
            // In this driver, getLong and getInt return 0 for a null column, so unset numbers read
            // as 0 instead of failing.
            params.setBackupStartDateMs(row.getLong(AutoBackupColumns.START_DATE_MS));
            params.setBackupIntervalHours(row.getInt(AutoBackupColumns.INTERVAL_HOURS));
            params.setMaxNumberOfBackup(row.getInt(AutoBackupColumns.MAX_BACKUPS));
            params.setLastBackupTimeMs(row.getLong(AutoBackupColumns.LAST_BACKUP_TIME_MS));
            // A stored status is returned as its text; only a missing one falls back to NONE.
            params.setLastBackupStatus(getStringColumnValue(row, AutoBackupColumns.LAST_BACKUP_STATUS,
                    AutomaticBackupStatus.NONE.name()));
        }
        return params;
    }

    /** Stores the settings; the last backup outcome is kept. Returns the stored settings. */
    public AutoBackupConfigParams save(AutoBackupConfigParams params) throws CommonDataStoreException {
        // Because this is an UPDATE, it creates the row on the first save.
        executeBase(saveSettings, params.getBackupFilePassword(), params.getBackupStartDateMs(),
                params.getBackupIntervalHours(), params.getMaxNumberOfBackup(), ROW_ID);
        // Returns a fresh read rather than params itself, so the caller also gets the stored
        // last-backup fields.
        return getSystembackupDetails();
    }

    /** Records the outcome of a backup that ended now. */
    public void setSystemLastAutoBackupStatus(AutomaticBackupStatus status) throws CommonDataStoreException {
        // The time comes from this JVM's clock when the call is made, and the status is stored as
        // the enum's name, the same form getSystembackupDetails returns.
        executeBase(saveStatus, System.currentTimeMillis(), status.name(), ROW_ID);
    }
}
