/*
 * Wraps one Cassandra table of name/value text pairs behind get, getByPrefix, put and remove. Each
 * operation first calls prepare(), which takes the current session from the SessionFactory. The
 * four statements are prepared again only when that session differs from the one they were last
 * prepared on. The statements are then bound with the caller's values and executed. A driver
 * failure at any step is rethrown as CommonDataStoreException, with the table or name in its
 * message.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of named text values (columns {@code name} and {@code value}) in Cassandra, read and
 * written with prepared statements whose values are bound.
 */
class KeyValueTable {

    static final String NAME = "name";
    static final String VALUE = "value";

    private final SessionFactory sessionFactory;
    private final String keyspace;
    private final String table;

    /**
     * The session the four statements below were prepared on; it is null until the first prepare()
     * and is compared by identity to spot a new session.
     */
    private Session preparedFor;
    private PreparedStatement select;
    private PreparedStatement selectAll;
    private PreparedStatement insert;
    private PreparedStatement delete;

    KeyValueTable(SessionFactory sessionFactory, String keyspace, String table) {
        this.sessionFactory = sessionFactory;
        this.keyspace = keyspace;
        this.table = table;
    }

    /**
     * Synchronized so that two threads that see a new session do not prepare and assign the
     * statements at the same time; keyspace and table are joined into the CQL text, while names
     * and values always go through ? markers.
     */
    private synchronized Session prepare() throws CommonDataStoreException {
        Session session = sessionFactory.getSession();
        if (session != preparedFor) {
            try {
                String t = keyspace + "." + table;
                select = session.prepare("SELECT " + VALUE + " FROM " + t + " WHERE " + NAME + " = ?");
                selectAll = session.prepare("SELECT " + NAME + ", " + VALUE + " FROM " + t);
                insert = session.prepare("INSERT INTO " + t + " (" + NAME + ", " + VALUE + ") VALUES (?, ?)");
                delete = session.prepare("DELETE FROM " + t + " WHERE " + NAME + " = ?");
            } catch (DriverException e) {
                throw new CommonDataStoreException("Cannot prepare statements on " + keyspace + "." + table, e);
            }
            // Set only after all four prepares succeed, so a failure partway leaves the old
            // session recorded and the next call tries again.
            preparedFor = session;
        }
        return session;
    }

    /** The stored value, or null when the name has none. */
    String get(String name) throws CommonDataStoreException {
        try {
            Session session = prepare();
            // one() gives the first row or null; column 0 is the value because the select asks for
            // that column alone.
            Row row = session.execute(select.bind(name)).one();
            return row == null ? null : row.getString(0);
        } catch (DriverException e) {
            throw new CommonDataStoreException("Cannot read " + name + " from " + table, e);
        }
    }

    /** Every name and value whose name starts with {@code prefix}. */
    Map<String, String> getByPrefix(String prefix) throws CommonDataStoreException {
        Map<String, String> result = new LinkedHashMap<>();
        try {
            Session session = prepare();
            // The prefix is not part of the query: the whole table is read and filtered here, so
            // the work grows with the size of the table, not with the number of matches.
            ResultSet rows = session.execute(selectAll.bind());
            for (Row row : rows) {
                String name = row.getString(0);
                // Rows with a null name are skipped; for example, with prefix smtp., the names
                // smtp.host, smtp.port and ldap.url yield only the first two.
                if (name != null && name.startsWith(prefix)) {
                    result.put(name, row.getString(1));
                }
            }
        } catch (DriverException e) {
            throw new CommonDataStoreException("Cannot read " + table, e);
        }
        return result;
    }

    /** Stores the value; a null value deletes the name. */
    void put(String name, String value) throws CommonDataStoreException {
        // A null value becomes a delete instead of being bound, so a name is never stored with a
        // null value through put.
        if (value == null) {
            remove(name);
            return;
        }
        try {
            Session session = prepare();
            session.execute(insert.bind(name, value));
        } catch (DriverException e) {
            throw new CommonDataStoreException("Cannot write " + name + " to " + table, e);
        }
    }

    void remove(String name) throws CommonDataStoreException {
        try {
            Session session = prepare();
            session.execute(delete.bind(name));
        } catch (DriverException e) {
            throw new CommonDataStoreException("Cannot delete " + name + " from " + table, e);
        }
    }
}
