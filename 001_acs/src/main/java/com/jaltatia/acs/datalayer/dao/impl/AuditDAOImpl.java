/*
 * Reads and writes the audit bookkeeping: each audit's settings and last processed token in
 * audit_configuration, status stamps in the status table, and pre-emption windows in
 * audit_preemption. The constructor prepares every statement once against the session factory, and
 * the public methods only bind values and execute. Both reads go through configurationRow and
 * every write goes through run. As a result, a store failure always surfaces as a CEException with
 * Error_CE_9001, with the driver exception as its cause.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.AUDIT_CONFIGURATION;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.AUDIT_PREEMPTION;
import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.List;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.common.AuditPreemptionWindow;
import com.jaltatia.acs.datalayer.dao.AuditDAO;
import com.jaltatia.acs.domain.AuditConfiguration;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Cassandra store of the audit settings and progress (keyspace acs, audit_configuration) and of
 * the audit pre-emption windows (audit_preemption).
 */
public class AuditDAOImpl extends AbstractCassandraDataStoreBase implements AuditDAO {

	/**
	 * Key of the audit whose manual-run flag updateManualRunEnabledFlagInDatabase changes; that
	 * method takes no audit name and always uses this one.
	 */
	private static final String CONTACT_INTEGRITY_AUDIT = "Contact Integrity Audit";

	private final CassandraPreparedStatement selectConfiguration;
	private final CassandraPreparedStatement updateManualRun;
	private final CassandraPreparedStatement updateToken;
	private final CassandraPreparedStatement insertStatus;
	private final CassandraPreparedStatement insertWindow;
	private final CassandraPreparedStatement truncateWindows;

	public AuditDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		selectConfiguration = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select().all()
				.from(KEYSPACE, AUDIT_CONFIGURATION).where(QueryBuilder.eq("audit_name", QueryBuilder.bindMarker())));
		// Bind order is the new flag first, then the audit name, matching the markers of the SET
		// and WHERE clauses; run binds its values in the order they are passed.
		updateManualRun = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(KEYSPACE, AUDIT_CONFIGURATION)
				.with(QueryBuilder.set("manual_run_enabled", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("audit_name", QueryBuilder.bindMarker())));
		// A CQL UPDATE writes the row even when none exists, so a token can be saved for an audit
		// that has no settings. getAuditConfiguration still reports no configuration for such a
		// row, because its enabled column stays null.
		updateToken = new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(KEYSPACE, AUDIT_CONFIGURATION)
				.with(QueryBuilder.set("last_token_id", QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq("audit_name", QueryBuilder.bindMarker())));
		insertStatus = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE,
				com.jaltatia.acs.datalayer.AcsDataStoreSchema.AUDIT_STATUS).value("audit_name", QueryBuilder.bindMarker())
				.value("status", QueryBuilder.bindMarker()).value("updated_time", QueryBuilder.bindMarker()));
		insertWindow = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, AUDIT_PREEMPTION)
				.value("audit_id", QueryBuilder.bindMarker()).value("start_time", QueryBuilder.bindMarker())
				.value("stop_time", QueryBuilder.bindMarker()).value("preemption_count", QueryBuilder.bindMarker()));
		// Empties the whole table, dropping the windows of every audit, not of one.
		truncateWindows = new CassandraPreparedStatement(sessionFactory, QueryBuilder.truncate(KEYSPACE, AUDIT_PREEMPTION));
	}

	@Override
	public AuditConfiguration getAuditConfiguration(String auditName) throws CEException {
		Row row = configurationRow(auditName);
		// A missing row, or one holding only values written by the updates (enabled null), counts
		// as no configuration and yields null.
		if (row == null || row.isNull("enabled")) {
			return null;
		}
		AuditConfiguration configuration = new AuditConfiguration();
		configuration.setAuditName(auditName);
		configuration.setEnabled(row.getBool("enabled"));
		configuration.setManualRunEnabled(row.getBool("manual_run_enabled"));
		configuration.setMaxRunningHours(row.getInt("max_running_hours"));
		configuration.setBatchSize(row.getInt("batch_size"));
		return configuration;
	}

	@Override
	public void updateManualRunEnabledFlagInDatabase(boolean manualRunEnabled) throws CEException {
		run(updateManualRun, manualRunEnabled, CONTACT_INTEGRITY_AUDIT);
	}

	@Override
	public long getLastBatchTokenId(String auditName) throws CEException {
		Row row = configurationRow(auditName);
		// Without a row or a saved token, the lowest long, Long.MIN_VALUE, is returned rather than
		// null or an exception.
		return row == null || row.isNull("last_token_id") ? Long.MIN_VALUE : row.getLong("last_token_id");
	}

	@Override
	public void updateLastTokenId(String auditName, long tokenId) throws CEException {
		run(updateToken, tokenId, auditName);
	}

	@Override
	public void updateAuditStatus(String auditName, com.jaltatia.acs.datalayer.common.AuditStatus status) throws CEException {
		// Stamps the status with the current wall-clock time in milliseconds. The enum constant's
		// name is stored, so renaming a constant changes what later rows hold.
		run(insertStatus, auditName, status.name(), System.currentTimeMillis());
	}

	@Override
	public void saveAuditPreemptionStatistics(List<AuditPreemptionWindow> windows) throws CEException {
		// One insert per window, not a batch: a failure partway leaves the earlier windows stored
		// and the rest unwritten.
		for (AuditPreemptionWindow window : windows) {
			run(insertWindow, window.getAuditId(), window.getStartTime(), window.getStopTime(), window.getPreEmptionCount());
		}
	}

	@Override
	public void deleteAllAuditPreemptionStatistics() throws CEException {
		run(truncateWindows);
	}

	/**
	 * Shared read of the settings row for both getters; null when the audit has no row.
	 */
	private Row configurationRow(String auditName) throws CEException {
		try {
			return getSingleRowBase(executeBase(selectConfiguration, auditName));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the settings of " + auditName, e);
		}
	}

	/**
	 * Binds the values to the markers in order and wraps any store failure in the same message, so
	 * the message does not tell which write failed.
	 */
	private void run(CassandraPreparedStatement statement, Object... values) throws CEException {
		try {
			executeBase(statement, values);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Audit data update failed", e);
		}
	}
}
