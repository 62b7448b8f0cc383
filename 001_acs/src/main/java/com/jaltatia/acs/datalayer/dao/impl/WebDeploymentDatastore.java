/*
 * Keeps one record per installer file saved for web deployment, in a Cassandra table keyed by file
 * name. The constructor prepares the insert, select-all and delete statements once, and every call
 * reuses them. The static upgrade step creates the table, so it must have run before any instance
 * is used. Each store failure is rethrown as a CEException with code Error_CE_9001 and a message
 * naming the file, so callers handle a single exception type.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * The installer files saved for web deployment, in keyspace acs, table webdeployment_files: file
 * name, size, version and OS of the installer, and when it was saved.
 */
public class WebDeploymentDatastore extends ACSAbstractCassandraDataStore {

	public static final String WEBDEPLOYMENT_FILES = "webdeployment_files";

	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement selectAll;
	private final CassandraPreparedStatement delete;

	public WebDeploymentDatastore(SessionFactory sessionFactory) {
		super(sessionFactory);
		// Prepared once per instance and bound on each call in the column order listed here:
		// filename, length, version, os, saved_time.
		insert = new CassandraPreparedStatement(sessionFactory, "INSERT INTO " + KEYSPACE + "." + WEBDEPLOYMENT_FILES
				+ " (filename, length, version, os, saved_time) VALUES (?, ?, ?, ?, ?)");
		selectAll = new CassandraPreparedStatement(sessionFactory,
				"SELECT filename FROM " + KEYSPACE + "." + WEBDEPLOYMENT_FILES);
		delete = new CassandraPreparedStatement(sessionFactory,
				"DELETE FROM " + KEYSPACE + "." + WEBDEPLOYMENT_FILES + " WHERE filename = ?");
	}

	/** Upgrade step creating the table (listed in SchemaUpgrader.CHANGES). */
	public static Collection<UpgradeStep> createWebDeploymentFilesTable(SessionFactory sessionFactory,
			String startingVersion, String resultingVersion) {
		// The last list makes filename the sole primary key, so saving a name that is already
		// stored overwrites that row and deleteFile can address a row by name alone.
		return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, KEYSPACE, WEBDEPLOYMENT_FILES,
				Arrays.asList(new ColumnDefinition("filename", DataType.text()),
						new ColumnDefinition("length", DataType.bigint()), new ColumnDefinition("version", DataType.text()),
						new ColumnDefinition("os", DataType.text()), new ColumnDefinition("saved_time", DataType.timestamp())),
				Arrays.asList("filename")));
	}

	/** Records a saved installer file (replacing an earlier record of the same name). */
	public void saveFile(String filename, long length, String version, String os) throws CEException {
		try {
			// The saved time is taken at the moment of the call, not from the file, so
			// re-recording an existing name moves its saved_time forward.
			executeBase(insert, filename, length, version, os, new Date());
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to record installer file " + filename, e);
		}
	}

	/** The names of the recorded installer files. */
	public Set<String> findAllFilenames() throws CEException {
		try {
			// A HashSet keeps no row order; an empty table gives an empty set, never null.
			Set<String> files = new HashSet<>();
			for (Row row : executeBase(selectAll)) {
				files.add(row.getString("filename"));
			}
			return files;
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read installer files", e);
		}
	}

	/**
	 * Removes the record of this name; in Cassandra, deleting a name that was never recorded is
	 * not an error, so the call also succeeds for unknown files.
	 */
	public void deleteFile(String filename) throws CEException {
		try {
			executeBase(delete, filename);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete installer file record " + filename, e);
		}
	}
}
