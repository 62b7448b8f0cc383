/*
 * Keeps one cluster-wide status string for performance-data generation in a single Cassandra row,
 * whose key is the constant ROW_ID. updateStatus upserts that row with a time to live bound on
 * each call, and getStatus reads it back. Once the time to live runs out, Cassandra drops the
 * value and getStatus sees no status.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Status of the cluster-wide generation of performance test data: one row of the Cassandra table
 * {@value #TABLE}, written with a time to live so that a status left by a node that stopped
 * expires.
 */
public class PerfDataGenerationStore extends AbstractCassandraDataStoreBase {

    public static final String TABLE = "perf_data_generation";
    static final String ID = "id";
    static final String STATUS = "status";
    /**
     * Every read and write uses this one key, so there is only ever one status row.
     */
    private static final String ROW_ID = "status";

    private final CassandraPreparedStatement select;
    private final CassandraPreparedStatement insert;

    public PerfDataGenerationStore() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public PerfDataGenerationStore(SessionFactory sessionFactory) {
        super(sessionFactory);
        select = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(STATUS).from(Constants.KEY_SPACE, TABLE)
                .where(QueryBuilder.eq(ID, QueryBuilder.bindMarker())));
        // The third marker is the USING TTL value, bound in seconds after id and status.
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(Constants.KEY_SPACE, TABLE)
                .value(ID, QueryBuilder.bindMarker()).value(STATUS, QueryBuilder.bindMarker())
                .using(QueryBuilder.ttl(QueryBuilder.bindMarker())));
    }

    /** The current status; null when none is set or it has expired. */
    public String getStatus() throws CommonDataStoreException {
        return getStringColumnValue(getSingleRowBase(executeBase(select, ROW_ID)), STATUS);
    }

    /** Sets the status for the given seconds (0: without expiry). */
    public void updateStatus(String status, int ttlSeconds) throws CommonDataStoreException {
        // Negative inputs are clamped to 0, so -30 is stored the same way as 0; each call also
        // restarts the time to live from now.
        executeBase(insert, ROW_ID, status, Math.max(0, ttlSeconds));
    }
}
