/*
 * Wraps the key-value table that the Spaces DAOs share: every record is a Java-serialized object
 * stored as a blob under kind, company ID and item key. The constructor prepares one statement per
 * access pattern. Public methods bind values, run them through executeBase, and turn any store or
 * serialization failure into CEException with code Error_CE_9001. Reads deserialize the blob and
 * cast it to the caller's class, so a kind must always hold objects of one class.
 */
package com.jaltatia.acs.datalayer.dao.impl;

import static com.jaltatia.acs.datalayer.AcsDataStoreSchema.KEYSPACE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;

/**
 * The Spaces records (licensed users, licences, staging users, batches, transactions, auto-assign
 * groups, Aura settings ...) in keyspace acs, table spaces_data: one serialized record per kind,
 * company and key. A kind is one partition, so all records of a kind are read in one query.
 */
public class SpacesDataStore extends AbstractCassandraDataStoreBase {

	/**
	 * Used both by the prepared statements and by the upgrade step that creates the table.
	 */
	public static final String SPACES_DATA = "spaces_data";

	/**
	 * Prepared once per instance, and every DAO builds its own instance.
	 */
	private final CassandraPreparedStatement insert;
	private final CassandraPreparedStatement selectOne;
	private final CassandraPreparedStatement selectCompany;
	private final CassandraPreparedStatement selectKind;
	private final CassandraPreparedStatement deleteOne;
	private final CassandraPreparedStatement deleteCompany;
	private final CassandraPreparedStatement deleteKind;

	public SpacesDataStore(SessionFactory sessionFactory) {
		super(sessionFactory);
		insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEYSPACE, SPACES_DATA)
				.value("kind", QueryBuilder.bindMarker()).value("company_id", QueryBuilder.bindMarker())
				.value("item_key", QueryBuilder.bindMarker()).value("data", QueryBuilder.bindMarker()));
		selectOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("data").from(KEYSPACE, SPACES_DATA)
				.where(QueryBuilder.eq("kind", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("company_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("item_key", QueryBuilder.bindMarker())));
		selectCompany = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("data")
				.from(KEYSPACE, SPACES_DATA).where(QueryBuilder.eq("kind", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("company_id", QueryBuilder.bindMarker())));
		selectKind = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select("data")
				.from(KEYSPACE, SPACES_DATA).where(QueryBuilder.eq("kind", QueryBuilder.bindMarker())));
		deleteOne = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, SPACES_DATA)
				.where(QueryBuilder.eq("kind", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("company_id", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("item_key", QueryBuilder.bindMarker())));
		deleteCompany = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, SPACES_DATA)
				.where(QueryBuilder.eq("kind", QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq("company_id", QueryBuilder.bindMarker())));
		deleteKind = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(KEYSPACE, SPACES_DATA)
				.where(QueryBuilder.eq("kind", QueryBuilder.bindMarker())));
	}

	/** Upgrade step creating the table (listed in SchemaUpgrader.CHANGES). */
	public static Collection<UpgradeStep> createSpacesDataTable(SessionFactory sessionFactory, String startingVersion,
			String resultingVersion) {
		// The primary key is kind, company_id and item_key in that order, which lets selectCompany
		// and selectKind restrict only the leading columns.
		return Collections.<UpgradeStep>singletonList(new AddTableUpgradeStep(sessionFactory, startingVersion,
				resultingVersion, KEYSPACE, SPACES_DATA,
				Arrays.asList(new ColumnDefinition("kind", DataType.text()), new ColumnDefinition("company_id", DataType.text()),
						new ColumnDefinition("item_key", DataType.text()), new ColumnDefinition("data", DataType.blob())),
				Arrays.asList("kind", "company_id", "item_key")));
	}

	public void put(String kind, String companyId, String key, Serializable value) throws CEException {
		try {
			// Java serialization covers the whole object graph, so every stored class and its
			// fields must be Serializable; the insert replaces any record at the same key.
			executeBase(insert, kind, nn(companyId), nn(key), ByteBuffer.wrap(serialize(value)));
		} catch (CommonDataStoreException | IOException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save Spaces " + kind, e);
		}
	}

	public <T> T get(String kind, String companyId, String key, Class<T> type) throws CEException {
		try {
			// No row gives null; a stored object of another class makes type.cast throw
			// ClassCastException.
			Row row = getSingleRowBase(executeBase(selectOne, kind, nn(companyId), nn(key)));
			return row == null ? null : type.cast(deserialize(row.getBytes("data")));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read Spaces " + kind, e);
		}
	}

	/** The records of the kind for the company, in key order. */
	public <T> List<T> list(String kind, String companyId, Class<T> type) throws CEException {
		try {
			// The whole slice of the kind and company is built as a list in memory, so callers
			// that page filter it themselves.
			return rows(executeBase(selectCompany, kind, nn(companyId)), type);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read Spaces " + kind, e);
		}
	}

	/** The records of the kind of every company. */
	public <T> List<T> listAll(String kind, Class<T> type) throws CEException {
		try {
			// Reads the records of all companies for the kind.
			return rows(executeBase(selectKind, kind), type);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read Spaces " + kind, e);
		}
	}

	public void delete(String kind, String companyId, String key) throws CEException {
		try {
			// Deleting a key that has no record is not an error.
			executeBase(deleteOne, kind, nn(companyId), nn(key));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete Spaces " + kind, e);
		}
	}

	public void deleteCompany(String kind, String companyId) throws CEException {
		try {
			executeBase(deleteCompany, kind, nn(companyId));
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete Spaces " + kind, e);
		}
	}

	/** Removes every record of the kind. */
	public void deleteKind(String kind) throws CEException {
		try {
			// One delete over the kind, not a loop over records.
			executeBase(deleteKind, kind);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete Spaces " + kind, e);
		}
	}

	private static <T> List<T> rows(Iterable<Row> rows, Class<T> type) throws CEException {
		List<T> result = new ArrayList<T>();
		for (Row row : rows) {
			// Each row is deserialized and cast on its own; one unreadable row fails the whole
			// list.
			result.add(type.cast(deserialize(row.getBytes("data"))));
		}
		return result;
	}

	private static String nn(String value) {
		// A null company or key and an empty one address the same record.
		return value == null ? "" : value;
	}

	private static byte[] serialize(Serializable value) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed, and so flushed, before the bytes are taken.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		}
		return bytes.toByteArray();
	}

	private static Object deserialize(ByteBuffer data) throws CEException {
		// Copies only the remaining bytes through a duplicate, so the driver's buffer keeps its
		// position.
		byte[] bytes = new byte[data.remaining()];
		data.duplicate().get(bytes);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// ClassNotFoundException arises when the stored class is not on the classpath.
			throw new CEException(Error_CE.Error_CE_9001, "Unreadable Spaces record", e);
		}
	}
}
