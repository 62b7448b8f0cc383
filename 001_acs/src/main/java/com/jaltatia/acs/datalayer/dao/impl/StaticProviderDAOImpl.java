/*
 * Reads and replaces the global auto-configuration settings, kept as property-value rows per file
 * name. Readers split rows by name: getGlobalSettingsByFilename keeps those naming a
 * ConfigurationProperty, and getCustomSettingsFromGlobalTable keeps the rest from every file.
 * saveNewGlobalSettings rewrites one file as a single batch. The batch deletes the file's rows and
 * then inserts the new ones, and explicit write timestamps decide which statement wins.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.jaltatia.acs.domain.AutoConfigGlobalSettings;
import com.jaltatia.acs.domain.AutoConfigSetting;
import com.jaltatia.acs.enums.ConfigurationProperty;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * The global auto-configuration (client) settings in keyspace acs, table autocfg_global_settings:
 * one row per settings file name and property. Properties named after a ConfigurationProperty are
 * the settings the product manages; any other property is a custom setting an administrator added.
 */
public class StaticProviderDAOImpl extends ACSAbstractCassandraDataStore {

	public static final String GLOBAL_SETTINGS = "autocfg_global_settings";

	/**
	 * Parameters bind in placeholder order: deleteFile takes the timestamp before the file name,
	 * insert takes it last.
	 */
	private final CassandraPreparedStatement selectFile;
	private final CassandraPreparedStatement selectAll;
	private final CassandraPreparedStatement deleteFile;
	private final CassandraPreparedStatement insert;

	public StaticProviderDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		selectFile = new CassandraPreparedStatement(sessionFactory,
				"SELECT property, value FROM " + KEYSPACE + "." + GLOBAL_SETTINGS + " WHERE filename = ?");
		selectAll = new CassandraPreparedStatement(sessionFactory,
				"SELECT property, value FROM " + KEYSPACE + "." + GLOBAL_SETTINGS);
		deleteFile = new CassandraPreparedStatement(sessionFactory,
				"DELETE FROM " + KEYSPACE + "." + GLOBAL_SETTINGS + " USING TIMESTAMP ? WHERE filename = ?");
		insert = new CassandraPreparedStatement(sessionFactory, "INSERT INTO " + KEYSPACE + "." + GLOBAL_SETTINGS
				+ " (filename, property, value) VALUES (?, ?, ?) USING TIMESTAMP ?");
	}

	/** Upgrade step creating the table (listed in SchemaUpgrader.CHANGES). */
	public static Collection<UpgradeStep> createGlobalSettingsTable(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, KEYSPACE, GLOBAL_SETTINGS,
				Arrays.asList(new ColumnDefinition("filename", DataType.text()),
						new ColumnDefinition("property", DataType.text()), new ColumnDefinition("value", DataType.text())),
				Arrays.asList("filename", "property")));
	}

	/** The managed settings stored under the file name, or null when nothing is stored under it. */
	public AutoConfigGlobalSettings getGlobalSettingsByFilename(String filename) throws CEException {
		try {
			AutoConfigGlobalSettings settings = null;
			// The object is built on the first row, so a file whose rows are all custom still
			// yields settings; only a file with no rows gives null.
			for (Row row : executeBase(selectFile, filename)) {
				if (settings == null) {
					settings = new AutoConfigGlobalSettings();
					settings.setFilename(filename);
				}
				// Names that are not a ConfigurationProperty are custom settings and are skipped
				// here.
				ConfigurationProperty property = toProperty(row.getString("property"));
				if (property != null) {
					settings.addProperty(property, new AutoConfigSetting(row.getString("value")));
				}
			}
			return settings;
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read global settings " + filename, e);
		}
	}

	/** The custom settings (property name to value) of the global table. */
	public Map<String, String> getCustomSettingsFromGlobalTable() throws CEException {
		try {
			Map<String, String> custom = new HashMap<>();
			// Scans every file; when two files hold the same custom property, the one read last
			// wins.
			for (Row row : executeBase(selectAll)) {
				if (toProperty(row.getString("property")) == null) {
					custom.put(row.getString("property"), row.getString("value"));
				}
			}
			return custom;
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read custom global settings", e);
		}
	}

	/**
	 * Replaces what is stored under the settings' file name by its managed settings and the custom
	 * settings, in one batch. A setting without value is not stored.
	 */
	public void saveNewGlobalSettings(AutoConfigGlobalSettings settings, Map<String, String> customSettings)
			throws CEException {
		try {
			// Write timestamps are in microseconds, so milliseconds are scaled by 1000. The delete
			// is stamped one below the inserts because a tombstone wins over a write with an equal
			// timestamp: at 5 ms the inserts get 5000 and the delete 4999, so new rows survive and
			// older ones go.
			long timestamp = System.currentTimeMillis() * 1000;
			BatchStatement batch = new BatchStatement();
			batch.add(deleteFile.bind(timestamp - 1, settings.getFilename()));
			for (Map.Entry<ConfigurationProperty, AutoConfigSetting> e : settings.getProperties().entrySet()) {
				// A null setting or value is skipped, so after the delete that property is absent
				// from the file.
				if (e.getValue() != null && e.getValue().getValue() != null) {
					batch.add(insert.bind(settings.getFilename(), e.getKey().name(), e.getValue().getValue(), timestamp));
				}
			}
			// With null custom settings none are written, and the delete still removes any stored
			// under this file.
			if (customSettings != null) {
				for (Map.Entry<String, String> e : customSettings.entrySet()) {
					if (e.getValue() != null) {
						batch.add(insert.bind(settings.getFilename(), e.getKey(), e.getValue(), timestamp));
					}
				}
			}
			// The delete and all inserts go in one batch, so they are applied together.
			executeBase(batch);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save global settings " + settings.getFilename(), e);
		}
	}

	private static ConfigurationProperty toProperty(String name) {
		try {
			// valueOf throws IllegalArgumentException for names that are not constants, which
			// marks the name as custom.
			return ConfigurationProperty.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
