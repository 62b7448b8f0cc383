/*
 * Keeps the items of each appcast feed in appcast_items and maps rows to and from Item and
 * Enclosure objects. Pub date, version, OS and title form the row key together with the appcast
 * type. On every write and delete, toKey turns a missing key value into an empty string; on read,
 * fromKey turns it back into null. Both directions must stay in step, or deletes miss their rows.
 * Saving is an upsert, so an item with the same key replaces the stored one, and the static
 * factory supplies the table's schema step.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.jaltatia.acs.enums.AppcastType;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.SparkleOS;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.webdeployment.data.Enclosure;
import com.jaltatia.acs.webdeployment.data.Item;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * The items of the appcast feeds in keyspace acs, table appcast_items: one partition per appcast
 * type, one row per item (pub date, version, OS and title identify it). Key values that are not
 * set are stored as empty strings and read back as null.
 */
public class ClientDeploymentDAOImpl extends ACSAbstractCassandraDataStore {

	public static final String APPCAST_ITEMS = "appcast_items";

	private final CassandraPreparedStatement selectType;
	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement delete;

	public ClientDeploymentDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		selectType = new CassandraPreparedStatement(sessionFactory, "SELECT pub_date, version, os, title, description, url, length FROM "
				+ KEYSPACE + "." + APPCAST_ITEMS + " WHERE appcast_type = ?");
		insert = new CassandraPreparedStatement(sessionFactory, "INSERT INTO " + KEYSPACE + "." + APPCAST_ITEMS
				+ " (appcast_type, pub_date, version, os, title, description, url, length) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		delete = new CassandraPreparedStatement(sessionFactory, "DELETE FROM " + KEYSPACE + "." + APPCAST_ITEMS
				+ " WHERE appcast_type = ? AND pub_date = ? AND version = ? AND os = ? AND title = ?");
	}

	/** Upgrade step creating the table (listed in SchemaUpgrader.CHANGES). */
	public static Collection<UpgradeStep> createAppcastItemsTable(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		// Every column is text. The last list names the primary key columns, starting with
		// appcast_type, and matches the WHERE clauses of the select and delete statements.
		return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, KEYSPACE, APPCAST_ITEMS,
				Arrays.asList(new ColumnDefinition("appcast_type", DataType.text()),
						new ColumnDefinition("pub_date", DataType.text()), new ColumnDefinition("version", DataType.text()),
						new ColumnDefinition("os", DataType.text()), new ColumnDefinition("title", DataType.text()),
						new ColumnDefinition("description", DataType.text()), new ColumnDefinition("url", DataType.text()),
						new ColumnDefinition("length", DataType.text())),
				Arrays.asList("appcast_type", "pub_date", "version", "os", "title")));
	}

	/**
	 * The items of the appcast type. With sparkleUpdatesOnly, without the packages for a fresh
	 * macOS install (SparkleOS.MAC_OS_FRESH), which are no Sparkle updates.
	 */
	public List<Item> findAllItems(AppcastType type, boolean sparkleUpdatesOnly) throws CEException {
		List<Item> items = new ArrayList<>();
		try {
			// The enum constant's name is bound, so items are stored and found under the type's
			// constant name.
			for (Row row : executeBase(selectType, type.name())) {
				// The OS is read first so the fresh-install filter can skip the row before any
				// objects are built.
				String os = fromKey(row.getString("os"));
				// A row whose OS was stored empty reads back as null here and is never filtered
				// out.
				if (sparkleUpdatesOnly && SparkleOS.MAC_OS_FRESH.toString().equals(os)) {
					continue;
				}
				Item item = new Item();
				item.setPubDate(fromKey(row.getString("pub_date")));
				item.setTitle(fromKey(row.getString("title")));
				// Description, URL and length are not key columns, so they are stored and read as
				// given, null included.
				item.setDescription(row.getString("description"));
				Enclosure enclosure = new Enclosure();
				enclosure.setVersion(fromKey(row.getString("version")));
				enclosure.setOs(os);
				enclosure.setUrl(row.getString("url"));
				enclosure.setLength(row.getString("length"));
				item.setEnclosure(enclosure);
				items.add(item);
			}
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read appcast items of " + type, e);
		}
		return items;
	}

	/** Stores (or replaces) the items under the appcast type, in one batch. */
	public void saveAppcastData(Collection<Item> items, AppcastType type) throws CEException {
		try {
			// All inserts go into one batch and are sent with a single execute; with the driver's
			// default logged batch they are applied together or not at all.
			BatchStatement batch = new BatchStatement();
			for (Item item : items) {
				Enclosure enclosure = item.getEnclosure();
				// Bind order follows the INSERT column list. Each item must have an enclosure,
				// since its version and OS are part of the key.
				batch.add(insert.bind(type.name(), toKey(item.getPubDate()), toKey(enclosure.getVersion()),
						toKey(enclosure.getOs()), toKey(item.getTitle()), item.getDescription(), enclosure.getUrl(),
						enclosure.getLength()));
			}
			executeBase(batch);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save appcast items of " + type, e);
		}
	}

	public void deleteAppcastData(Item item, AppcastType type) throws CEException {
		try {
			// Key values pass through toKey exactly as on save, so an item saved with a null OS is
			// deleted through the row whose os is empty.
			executeBase(delete, type.name(), toKey(item.getPubDate()), toKey(item.getEnclosure().getVersion()),
					toKey(item.getEnclosure().getOs()), toKey(item.getTitle()));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete appcast item of " + type, e);
		}
	}

	/** A copy of the item with its own copy of the enclosure. */
	public static Item copyItem(Item item) {
		Item copy = new Item();
		copy.setTitle(item.getTitle());
		copy.setDescription(item.getDescription());
		copy.setPubDate(item.getPubDate());
		// An item without an enclosure gives a copy without one; the string values are shared,
		// being immutable.
		if (item.getEnclosure() != null) {
			Enclosure enclosure = new Enclosure();
			enclosure.setUrl(item.getEnclosure().getUrl());
			enclosure.setLength(item.getEnclosure().getLength());
			enclosure.setVersion(item.getEnclosure().getVersion());
			enclosure.setOs(item.getEnclosure().getOs());
			copy.setEnclosure(enclosure);
		}
		return copy;
	}

	/**
	 * Cassandra accepts no null in a primary key column, so a missing key value is written as the
	 * empty string; for example, a null OS is stored as "".
	 */
	private static String toKey(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Inverse of toKey: an empty key value is read back as null, so an empty string set on purpose
	 * also comes back as null.
	 */
	private static String fromKey(String value) {
		return value == null || value.isEmpty() ? null : value;
	}
}
