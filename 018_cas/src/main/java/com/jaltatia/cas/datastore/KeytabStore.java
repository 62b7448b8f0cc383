/*
 * Keeps Kerberos keytab files as blobs in Cassandra, one row per realm together with the time it
 * was stored. saveKeytabFile reads a file from local disk and upserts it with the current time, or
 * deletes the realm's row when given no file. getKeytabFiles returns copies of all stored
 * contents. getLatestKeytabTimeStamp scans the same rows for the newest store time.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Kerberos keytab files of the directories, one per realm, kept in Cassandra so that every
 * node can write them to its disk.
 */
public class KeytabStore extends AbstractCassandraDataStoreBase {

    public static final String TABLE = "keytab_files";
    static final String REALM = "realm";
    static final String KEYTAB = "keytab";
    static final String UPDATED = "updated";

    private final CassandraPreparedStatement selectAll;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement delete;

    public KeytabStore() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public KeytabStore(SessionFactory sessionFactory) {
        super(sessionFactory);
        // This one select serves both readers, and each of them scans every row.
        selectAll = new CassandraPreparedStatement(sessionFactory,
                QueryBuilder.select(REALM, KEYTAB, UPDATED).from(Constants.KEY_SPACE, TABLE));
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(Constants.KEY_SPACE, TABLE)
                .value(REALM, QueryBuilder.bindMarker()).value(KEYTAB, QueryBuilder.bindMarker())
                .value(UPDATED, QueryBuilder.bindMarker()));
        delete = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(Constants.KEY_SPACE, TABLE)
                .where(QueryBuilder.eq(REALM, QueryBuilder.bindMarker())));
    }

    /** The stored keytab contents by realm. */
    public Map<String, byte[]> getKeytabFiles() throws CommonDataStoreException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (Row row : executeBase(selectAll)) {
            // Rows whose keytab column is null are left out of the map entirely rather than mapped
            // to null.
            ByteBuffer bytes = row.getBytes(KEYTAB);
            if (bytes != null) {
                // The array is sized from remaining() and filled by get(), which copies the bytes
                // out of the driver's buffer; a 1,024-byte keytab gives a 1,024-byte array.
                byte[] content = new byte[bytes.remaining()];
                bytes.get(content);
                files.put(row.getString(REALM), content);
            }
        }
        return files;
    }

    /** When a keytab was last stored, in ms; 0 when none is stored. */
    public long getLatestKeytabTimeStamp() throws CommonDataStoreException {
        long latest = 0L;
        // Keeps the largest update time; rows without a timestamp are ignored, and with no rows
        // the result stays 0.
        for (Row row : executeBase(selectAll)) {
            Date updated = row.getTimestamp(UPDATED);
            if (updated != null && updated.getTime() > latest) {
                latest = updated.getTime();
            }
        }
        return latest;
    }

    /**
     * Stores the content of the file as the keytab of the realm; a null file removes the realm's
     * keytab.
     */
    public void saveKeytabFile(File file, String realm) throws CommonDataStoreException {
        if (file == null) {
            removeKeytabFile(realm);
            return;
        }
        try {
            // The whole file is read into memory. The stored time comes from this JVM's clock at
            // the moment of the save, and the insert replaces any earlier keytab of the realm.
            executeBase(insert, realm, ByteBuffer.wrap(Files.readAllBytes(file.toPath())), new Date());
        } catch (IOException e) {
            // A read failure is rethrown as the store's exception type, and nothing is written in
            // that case.
            throw new CommonDataStoreException("Cannot read keytab file " + file, e);
        }
    }

    public void removeKeytabFile(String realm) throws CommonDataStoreException {
        executeBase(delete, realm);
    }
}
