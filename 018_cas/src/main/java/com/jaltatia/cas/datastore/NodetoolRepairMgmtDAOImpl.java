/*
 * Tracks a round of Cassandra nodetool repairs, with one row per node IP. Nodes join through
 * addEntry and leave through deleteEntry. A round starts with updateAllNodeStatusToDefault, which
 * reads every node and writes NOT_COMPLETED to each; progress is then recorded with the per-column
 * update methods. Each single-column update is a prepared UPDATE built by the update helper, whose
 * two markers are bound as new value first and node IP second. Cassandra updates are upserts, so
 * updating an IP that has no row creates a row holding only that column.
 */
package com.jaltatia.cas.datastore;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The nodetool repair round in Cassandra: one row per cluster node with the status of its last
 * repair, how long it took, when it ended, the last error and how often it was retried.
 */
public class NodetoolRepairMgmtDAOImpl extends AbstractCassandraDataStoreBase {

    public static final String TABLE = "nodetool_repair_mgmt";
    static final String NODE_IP = "node_ip";
    static final String STATUS = "status";
    static final String TIME_TAKEN = "time_taken";
    static final String LAST_REPAIR_TIME = "last_repair_time";
    static final String ERROR = "error";
    static final String RETRY_COUNT = "retry_count";

    /**
     * Prepared once in the constructor and shared by every call; each holds its CQL text with bind
     * markers.
     */
    private final CassandraPreparedStatement selectAll;
    private final CassandraPreparedStatement selectRetryCount;
    private final CassandraPreparedStatement insert;
    private final CassandraPreparedStatement delete;
    private final CassandraPreparedStatement updateStatus;
    private final CassandraPreparedStatement updateTimeTaken;
    private final CassandraPreparedStatement updateTimestamp;
    private final CassandraPreparedStatement updateError;
    private final CassandraPreparedStatement updateRetryCount;

    public NodetoolRepairMgmtDAOImpl() {
        this(new SessionFactory(Constants.KEY_SPACE));
    }

    public NodetoolRepairMgmtDAOImpl(SessionFactory sessionFactory) {
        super(sessionFactory);
        String ks = Constants.KEY_SPACE;
        // Only IP and status are selected, which is all that getAllNodesInTable and
        // updateAllNodeStatusToDefault use.
        selectAll = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(NODE_IP, STATUS).from(ks, TABLE));
        selectRetryCount = new CassandraPreparedStatement(sessionFactory, QueryBuilder.select(RETRY_COUNT).from(ks, TABLE)
                .where(QueryBuilder.eq(NODE_IP, QueryBuilder.bindMarker())));
        // addEntry binds IP, status name and retry count, in this order.
        insert = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(ks, TABLE)
                .value(NODE_IP, QueryBuilder.bindMarker()).value(STATUS, QueryBuilder.bindMarker())
                .value(RETRY_COUNT, QueryBuilder.bindMarker()));
        delete = new CassandraPreparedStatement(sessionFactory, QueryBuilder.delete().from(ks, TABLE)
                .where(QueryBuilder.eq(NODE_IP, QueryBuilder.bindMarker())));
        updateStatus = update(sessionFactory, STATUS);
        updateTimeTaken = update(sessionFactory, TIME_TAKEN);
        updateTimestamp = update(sessionFactory, LAST_REPAIR_TIME);
        updateError = update(sessionFactory, ERROR);
        updateRetryCount = update(sessionFactory, RETRY_COUNT);
    }

    /**
     * Builds UPDATE ... SET column = ? WHERE node_ip = ?; callers pass the value and then the IP
     * to match the marker order.
     */
    private static CassandraPreparedStatement update(SessionFactory sessionFactory, String column) {
        return new CassandraPreparedStatement(sessionFactory, QueryBuilder.update(Constants.KEY_SPACE, TABLE)
                .with(QueryBuilder.set(column, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(NODE_IP, QueryBuilder.bindMarker())));
    }

    /** Every node in the round with its status name. */
    public Map<String, String> getAllNodesInTable() throws CommonDataStoreException {
        Map<String, String> nodes = new LinkedHashMap<>();
        for (Row row : executeBase(selectAll)) {
            // A null status is reported as NOT_COMPLETED, the fallback passed to the helper, so a
            // row created by a bare update still reads as not repaired.
            nodes.put(row.getString(NODE_IP), getStringColumnValue(row, STATUS, NodetoolRepairMgmtStatus.NOT_COMPLETED.name()));
        }
        return nodes;
    }

    /** Adds a node to the round, not repaired yet. */
    public void addEntry(String nodeIp) throws CommonDataStoreException {
        // Starts the node with retry count 0 and no time, timestamp or error. For an IP that
        // already has a row, the insert resets status and count but keeps the other columns.
        executeBase(insert, nodeIp, NodetoolRepairMgmtStatus.NOT_COMPLETED.name(), 0);
    }

    public void deleteEntry(String nodeIp) throws CommonDataStoreException {
        executeBase(delete, nodeIp);
    }

    /** Starts a new round: every node becomes not repaired. */
    public void updateAllNodeStatusToDefault() throws CommonDataStoreException {
        // Reads the node list first and then issues one update per node, so a node added between
        // the two steps is not reset.
        for (String nodeIp : getAllNodesInTable().keySet()) {
            updateStatusOfNode(nodeIp, NodetoolRepairMgmtStatus.NOT_COMPLETED.name());
        }
    }

    public void updateStatusOfNode(String nodeIp, String status) throws CommonDataStoreException {
        executeBase(updateStatus, status, nodeIp);
    }

    /** How long the last repair of the node took, in the caller's unit. */
    public void updateTimeTakenOfNode(String nodeIp, long timeTaken) throws CommonDataStoreException {
        executeBase(updateTimeTaken, timeTaken, nodeIp);
    }

    /** Records now as the end of the node's last repair. */
    public void updateTimestampOfNode(String nodeIp) throws CommonDataStoreException {
        // Uses this JVM's clock at the moment of the call.
        executeBase(updateTimestamp, new Date(), nodeIp);
    }

    public void updateErrorOfNode(String nodeIp, String error) throws CommonDataStoreException {
        executeBase(updateError, error, nodeIp);
    }

    public void updateErrorOfNodeToNull(String nodeIp) throws CommonDataStoreException {
        // Binding null clears the error column of the node.
        executeBase(updateError, null, nodeIp);
    }

    /** Adds one to the node's retry count. */
    public void updateRetryCountOfNode(String nodeIp) throws CommonDataStoreException {
        // Read, then write: the count is fetched, increased and written back. A stored 2 becomes
        // 3, and a missing row or null count counts as 0 and becomes 1.
        Row row = getSingleRowBase(executeBase(selectRetryCount, nodeIp));
        int count = row == null || row.isNull(RETRY_COUNT) ? 0 : row.getInt(RETRY_COUNT);
        executeBase(updateRetryCount, count + 1, nodeIp);
    }

    public void updateRetryCountOfNodeToZero(String nodeIp) throws CommonDataStoreException {
        // Written as an update, so the node's other columns stay as they are.
        executeBase(updateRetryCount, 0, nodeIp);
    }
}
