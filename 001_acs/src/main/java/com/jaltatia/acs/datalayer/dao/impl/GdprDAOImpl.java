/*
 * Keeps named boolean flags in the gdpr_flags table of keyspace cas_common_data; the
 * restore-in-progress flag is the only one read or written here. The static factory describes the
 * table for the schema upgrader, and the constructor prepares the insert and the select. The
 * getter and setter bind the fixed flag name, and store failures reach the caller as
 * CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.datalayer.dao.GdprDAO;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * Cassandra store of the GDPR flags (keyspace cas_common_data, table gdpr_flags: one boolean per name).
 */
public class GdprDAOImpl extends AbstractCassandraDataStoreBase implements GdprDAO {

	public static final String KEYSPACE = "cas_common_data";
	public static final String GDPR_FLAGS = "gdpr_flags";
	/**
	 * Value of the name column for the one flag this store uses.
	 */
	static final String RESTORE_IN_PROGRESS = "restore_in_progress";

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement select;

	public GdprDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, GDPR_FLAGS)
				.value("name", QueryBuilder.bindMarker()).value("value", QueryBuilder.bindMarker()));
		select = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("value").from(KEYSPACE, GDPR_FLAGS)
				.where(QueryBuilder.eq("name", QueryBuilder.bindMarker())));
	}

	/** Schema of this store, applied by the SchemaUpgrader. */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		// The table has a text name as its only primary key column plus a boolean value, so each
		// flag name holds exactly one value.
		return Collections.<UpgradeStep> singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion, resultingVersion,
				KEYSPACE, GDPR_FLAGS, Arrays.asList(new ColumnDefinition("name", DataType.text()),
						new ColumnDefinition("value", DataType.cboolean())), Arrays.asList("name")));
	}

	@Override
	public boolean getRestoreInProgressFlag() throws CommonDataStoreException {
		Row row = getSingleRowBase(executeBase(select, RESTORE_IN_PROGRESS));
		// A missing row or a null value reads as false, so the flag counts as off until it is set
		// to true.
		return row != null && !row.isNull("value") && row.getBool("value");
	}

	@Override
	public void setRestoreInProgressFlag(boolean restoreInProgress) throws CommonDataStoreException {
		// The insert replaces any value stored under the name, so setting false clears a true flag
		// without a delete.
		executeBase(insert, RESTORE_IN_PROGRESS, restoreInProgress);
	}
}
