package com.jaltatia.cas.cluster.store;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.IndexColumnFamilyRowIterator;
import com.jaltatia.cas.stores.cassandra.KeyspaceInfo;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddColumnUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddIndexUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddKeyspaceUpgradeStep;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * This class controls access to cluster information stored in Cassandra.
 */
public class ClusterStore extends AbstractCassandraDataStoreBase
{
    private final static Logger LOGGER = LoggerManager.getLogger(ClusterStore.class.getName());

    /**
     * Names of the keyspace, tables and columns created by the upgrade steps at the end of this
     * class. Renaming one here without a matching upgrade step breaks every query that uses it.
     */
    protected static final String KEY_SPACE = "ClusterAdmin";
    protected static final String CLUSTER_REGISTRY_COLUMN_FAMILY = "cluster_registry";
    protected static final String ENTRY_TYPE = "entryType";
    protected static final String SERVER_ID = "serverID";
    protected static final String SERVER_TYPE = "serverType";
    protected static final String SERVER_IP_ADDRESS = "serverIPAddress";
    protected static final String SERVER_FQDN = "serverFqdn";
    protected static final String AUTHENTICATION_TOKEN = "authenticationToken";
    protected static final String VERSION = "version";
    protected static final String SERVICE = "service";
    protected static final String APP_INTERFACE_STATUS = "interfaceenabled";
    protected static final String SINGLETON_TOKEN_COLUMN_FAMILY = "singleton_token";
    protected static final String APP_INTERFACE_BY_SERVER_COLUMN_FAMILY = "app_interface_status_by_ip";
    protected static final String APP_INTERFACE_DESCRIPTION_CODE = "description";

    /**
     * Values of the entryType column. A server has a REGISTRY row that does not expire and, while
     * it renews it, a LIVE row with a time to live. Both rows use the key (entryType, serverID).
     */
    protected static final String REGISTRY = "registry";
    protected static final String LIVE = "live";
    // Default row limit used for the multi-row queries
    protected static final int DEFAULT_ROW_LIMIT = 10000;

    /** Used to iterate the entire set of rows for the Cluster Store file */
    private final CassandraPreparedStatement getFullServerListStatement;
    private final CassandraPreparedStatement getServerListStatement;
    private final CassandraPreparedStatement getSingletonToken;
    private final CassandraPreparedStatement getServerStatement;
    private final CassandraPreparedStatement getAppInterfaceStatusByServerIp;
    private final CassandraPreparedStatement getServerWriteTime;
    
    private static final List<String> KEYSPACES_TO_ADJUST =       // list of keyspace to change when adjusting replication factors
            Arrays.asList("system_auth");

    /**
     * getReplicationValue is private, but the enclosing class can still call it.
     */
    public enum ReplicationFactor {
        ONE(1), 
        TWO(2), 
        THREE(3);

        final private int replicationValue;
        private ReplicationFactor (int replicationValue)
        {
            this.replicationValue = replicationValue;
        }
        private int getReplicationValue ()
        {
            return replicationValue;
        }
    }

    public ClusterStore()
    {
        this(new SessionFactory());
    }
    
    public ClusterStore(SessionFactory sessionFactory)
    {
        super(sessionFactory);
        // The second marker is an exclusive lower bound on serverID, so binding the last serverID
        // of one page returns the next page of up to DEFAULT_ROW_LIMIT rows. The range and ORDER
        // BY only work because serverID follows entryType in the table's primary key.
        getFullServerListStatement = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, QueryBuilder.bindMarker())).and(QueryBuilder.gt(SERVER_ID, QueryBuilder.bindMarker()))
                .orderBy(QueryBuilder.asc(SERVER_ID))
                .limit(DEFAULT_ROW_LIMIT)) ;
        // Filters on serverType through the index added in createInitialUpgradeSteps. At most
        // DEFAULT_ROW_LIMIT rows come back and there is no paging, so a larger group is cut short.
        getServerListStatement = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, QueryBuilder.bindMarker())).and(QueryBuilder.eq(SERVER_TYPE, QueryBuilder.bindMarker()))
                .limit(DEFAULT_ROW_LIMIT)) ;
        getServerStatement = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, QueryBuilder.bindMarker())).and(QueryBuilder.eq(SERVER_ID, QueryBuilder.bindMarker()))
                .limit(1)) ;
        getSingletonToken = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().from(KEY_SPACE, SINGLETON_TOKEN_COLUMN_FAMILY)
                .where (QueryBuilder.eq(SERVICE, QueryBuilder.bindMarker()))
                .limit(1)) ;
        getAppInterfaceStatusByServerIp = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().from(KEY_SPACE, APP_INTERFACE_BY_SERVER_COLUMN_FAMILY)
                .where (QueryBuilder.eq(SERVER_IP_ADDRESS, QueryBuilder.bindMarker()))
                .limit(1)) ;
        // Reads only the write time of the version column, which Cassandra reports in microseconds
        // since the epoch.
        getServerWriteTime = new CassandraPreparedStatement (sessionFactory, QueryBuilder.select().writeTime(VERSION).from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, QueryBuilder.bindMarker())).and(QueryBuilder.eq(SERVER_ID,  QueryBuilder.bindMarker()))
                .limit(1)) ;
    }

    /**
     * Register a server. The registry entry is written without a time-to-live whenever it differs from the
     * stored one; if timeToLive is positive, a "live" entry is also written that times out after timeToLive.
     */
    public void registerServerLiveEntry (ClusterServer server, int timeToLive) throws CommonDataStoreException
    {
        // If the stored registry entry is missing or differs, register an entry that does not expire
        ClusterServer currentServer =  getClusterServer( server.getServerId());
        // A null current entry never equals, so a first registration always writes the row. An
        // unchanged server skips the write.
        if (!server.equals(currentServer))
            registerServerEntry(server, REGISTRY, 0) ;  // no time to live
        // A zero or negative timeToLive writes no live row and leaves any existing one to expire
        // on its own.
        if (timeToLive > 0)
            registerServerEntry(server, LIVE, timeToLive) ;
    }

    /** Register the server in the table with the specified entry type */
    private void registerServerEntry (ClusterServer server, String entryType, int timeToLive) throws CommonDataStoreException
    {
        Insert statement = QueryBuilder.insertInto(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .value(ENTRY_TYPE, entryType)
                .value(SERVER_ID, server.getServerId())
                .value(SERVER_TYPE, server.getServerType())
                .value(SERVER_IP_ADDRESS, server.getServerIpAddress())
                .value(SERVER_FQDN, server.getServerFqdn())
                .value(AUTHENTICATION_TOKEN, server.getAuthenticationToken())
                .value(VERSION, server.getVersion());
        // Runs before the insert executes so that any needed timestamp is already on the
        // statement. The ttl added on the next line is combined with it.
        adjustWriteTimeIfRequired(statement, server.getServerId(), entryType);
        // A timeToLive of 0 adds no TTL clause, so the row never expires.
        executeBase(timeToLive > 0 ? statement.using(QueryBuilder.ttl(timeToLive)) : statement);
    }

    private void adjustWriteTimeIfRequired(Insert statement, String serverId, String entryType) throws CommonDataStoreException
    {
        // Cassandra keeps whichever write carries the highest timestamp. If the stored write time
        // is ahead of this node's clock, an insert stamped with the current time would be silently
        // discarded.
        Row row = executeBase(getServerWriteTime, entryType, serverId).one();
        if (row != null)
        {
            // Milliseconds times 1000, to match the microsecond write time; e.g. 2,000 ms becomes
            // 2,000,000 µs.
            long now = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
            // getLong reads a null write time as 0, so rows without a version never take this
            // branch.
            if (row.getLong(0) > now)
            {
                // Overwrite the insert timestamp if the current writetime is greater than now;
                // in this case we need to take writetime and add 1 microsecond.
                long writeTime = row.getLong(0);
                LOGGER.logBuilderWarn("Insert serverid ", serverId, " using timestamp due to its writeTime is in future - ", writeTime, " microseconds");
                // One microsecond past the stored time is the smallest timestamp that still wins;
                // e.g. a stored 5,000,000,000 gives 5,000,000,001.
                statement.using(QueryBuilder.timestamp(writeTime +1));
            }
        }
    }

    /**
     * Register the serverID for server that never expires and must explicitly be unregistered.
     * Any server with the same serverIP address and serverType but a different serverID is logged as a WARNING
     * and the corresponding cluster entry will be unregistered.
     */
    public void registerServerPermanentEntry (ClusterServer server) throws CommonDataStoreException
    {
        // Duplicates are removed first, so that once this server is registered no other ID remains
        // for the same IP and type.
        removeAnyDuplicates(server);
        // A time to live of 0 writes only the registry row. No live row is created.
        registerServerLiveEntry(server, 0);
    }

    /**
     * Remove any entries that may be already registered under a different serverID.
     */
    public void removeAnyDuplicates(ClusterServer server) throws CommonDataStoreException
    {
        Set<ClusterServer> servers = getAllClusterServers();
        for(ClusterServer checkServer : servers)
        {
            // A duplicate needs the same IP and type but a different ID, so this server's own
            // entry is never removed here.
            if (checkServer.getServerIpAddress().equals(server.getServerIpAddress()) && 
                    checkServer.getServerType().equals(server.getServerType()) &&
                    !checkServer.getServerId().equals(server.getServerId()))
            {
                LOGGER.logBuilderWarn("Found duplicate server of type ", checkServer.getServerType(), " on IP ", checkServer.getServerIpAddress(),
                        "; removing server ID ", checkServer.getServerId());
                // Deletes both the registry and the live row of the other ID.
                unregisterServer(checkServer.getServerId());
            }
        }
    }

    /**
     * Remove server entry by server ID if it is registered
     */
    public void unregisterServerIfExists (String serverID) throws CommonDataStoreException
    {
        // Only registry rows are scanned, so this method does not remove a server that has only a
        // live row.
        Set<ClusterServer> servers = getAllClusterServers();
        for(ClusterServer checkServer : servers)
        {
            if (checkServer.getServerId().equals(serverID))
            {
                unregisterServer(serverID);
            }
        }
    }

    /** Delete all relevant entries for the specified server */
    public void unregisterServer (String serverID) throws CommonDataStoreException
    {
        // Deletes by full primary key. Deleting an absent row completes without error, so
        // repeating the call is harmless.
        Statement statement =  
                QueryBuilder.delete().from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, REGISTRY)).and(QueryBuilder.eq(SERVER_ID, serverID)) ;
        executeBase ( statement);
        // This is a separate statement. If it fails, the registry row is already gone while the
        // live row stays until its TTL runs out.
        statement =  
                QueryBuilder.delete().from(KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY)
                .where (QueryBuilder.eq(ENTRY_TYPE, LIVE)).and(QueryBuilder.eq(SERVER_ID, serverID)) ;
        executeBase ( statement);
    }

    /** Return all servers (dead and alive) for the specified server type */
    public Set<ClusterServer> getClusterServers (String serverType) throws CommonDataStoreException
    {
        return getServerList(serverType, REGISTRY) ;
    }

    /** Return all alive servers for the specified server type */
    public Set<ClusterServer> getLiveServers (String serverType) throws CommonDataStoreException
    {
        return getServerList(serverType, LIVE) ;
    }

    /** Return the subset of servers that registered but are not currently live */
    public Set<ClusterServer> getDeadServers (String serverType) throws CommonDataStoreException
    {
        // getClusterServers builds a new set, so removing from it changes nothing stored.
        Set<ClusterServer> servers = getClusterServers(serverType);
        Set<ClusterServer> liveServers = getLiveServers(serverType);
        // Removal uses ClusterServer.equals over all six fields. A live row that differs from its
        // registry row in any field, such as the version, does not cancel it, so that server is
        // counted as dead.
        servers.removeAll(liveServers);
        return servers;
    }

    /** Return the set of servers that match the query for servertType and the entryType */
    private Set<ClusterServer> getServerList (String serverType, String entryType) throws CommonDataStoreException 
    {
        Set<ClusterServer> result = new HashSet<ClusterServer>();
        Iterator<Row> rowIter = executeBase(getServerListStatement, entryType, serverType).iterator() ;
        while (rowIter.hasNext())
        {
            Row row = rowIter.next() ;
            result.add(createServerFromRow (row) );
        }
        return result ;
    }

    /** Return a ClusterServer object representing the column values in the specified row  */
    private ClusterServer createServerFromRow (Row row)
    {
        return new ClusterServer (getStringColumnValue( row, SERVER_ID), getStringColumnValue( row, SERVER_TYPE),
                getStringColumnValue( row, SERVER_IP_ADDRESS),getStringColumnValue( row, SERVER_FQDN),
                getStringColumnValue( row, AUTHENTICATION_TOKEN), getStringColumnValue( row, VERSION)  ) ;
    }

    /**
     * Return the Server ID that currently owns the singleton token for the specified service.
     * If no server is set for the specified token, null is returned.
     */
    public String getSingletonToken (String service) throws CommonDataStoreException
    {
        Row row = executeBase(getSingletonToken, service).one();

        // An expired claim leaves no row, so it also yields null.
        return row == null ? null : getStringColumnValue( row, SERVER_ID) ;
    }

    /** Set or reset the singleton token to the specified serverID, expiring after timeToLive */
    public void claimSingletonToken (String service, String serverID, int timeToLive) throws CommonDataStoreException
    {
        // An unconditional upsert keyed on service: the last caller wins, whoever held the token
        // before. Cassandra treats a timeToLive of 0 as no expiry.
        executeBase( QueryBuilder.insertInto(KEY_SPACE, SINGLETON_TOKEN_COLUMN_FAMILY)
                .value(SERVICE, service)
                .value(SERVER_ID, serverID)
                .using(QueryBuilder.ttl(timeToLive))) ;
    }

    /** Return true or false depending on whether the server has an active registration (a.k.a., its live entry has not expired) */
    public boolean isServerLive (String serverID) throws CommonDataStoreException
    {
        // Live rows disappear once their TTL runs out, so an expired server returns false.
        return !executeBase(getServerStatement, LIVE, serverID).isExhausted();
    }

    /** Return true or false depending on whether the server has a registry entry */
    public boolean isServerRegistered (String serverID) throws CommonDataStoreException
    {
        return !executeBase(getServerStatement, REGISTRY, serverID).isExhausted();
    }

    /** Return the ClusterServer entry for the specified serverID or null if no entry exists  */
    public ClusterServer getClusterServer (String serverID) throws CommonDataStoreException
    {
        Row row = executeBase(getServerStatement, REGISTRY, serverID).one();
        return row == null ? null : createServerFromRow (row) ;
    }

    /** Modify the replication factor for the keyspaces in KEYSPACES_TO_ADJUST */
    public void setReplicatonFactor (ReplicationFactor replicationFactor) throws CommonDataStoreException
    {
        for (String keyspace : KEYSPACES_TO_ADJUST)
        {
            // For THREE this runs: ALTER KEYSPACE system_auth WITH REPLICATION = { 'class' :
            // 'SimpleStrategy', 'replication_factor' : 3 }; It runs even when the factor is
            // already set.
            String query = "ALTER KEYSPACE " + keyspace 
                    + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : " + replicationFactor.getReplicationValue() + " };";
                    executeBase( new SimpleStatement(query));
        }
    }

    /**
     * Sets the replication factor of each named keyspace. Names not present in the cluster are
     * logged and skipped, as are keyspaces already at the requested factor. An empty collection
     * does nothing.
     */
    public void setReplicatonFactor(int replicationFactor, Collection<String> keyspacesToAdjust) throws CommonDataStoreException
    {
        Set<KeyspaceInfo> keyspaces = getSessionFactory().getAllKeyspaces();
        for (String keyspace : keyspacesToAdjust)
        {
            // Names are compared exactly, including case.
            Optional<KeyspaceInfo> ks = keyspaces.stream().filter(ks2 -> ks2.getName().equals(keyspace)).findFirst();
            if (!ks.isPresent())
            {
                LOGGER.logBuilderWarn("Keyspace '", keyspace, "' not found and skipped");
                continue;
            }
            if (ks.get().getReplicationFactor() == replicationFactor)
            {
                LOGGER.logBuilderInfo("Replication Factor is already ", replicationFactor, " so, skipped");
                continue;
            }
            
            LOGGER.logBuilderInfo("Set Replication Factor to ", replicationFactor, " for '", keyspace, "'");
            String query = "ALTER KEYSPACE " + keyspace 
                    + " WITH REPLICATION = { 'class' : 'SimpleStrategy', 'replication_factor' : " + replicationFactor + " };";
                    executeBase( new SimpleStatement(query));
        }
        
    }

    /** Return true if the application interface should be enabled; false if it is disabled or no entry exists */
    public boolean getApplicationInterfaceById(String serverIp) throws CommonDataStoreException
    {
        Row row = executeBase(getAppInterfaceStatusByServerIp, serverIp).one();
        // No row, including one that has expired, counts as disabled.
        return row == null ? false : getBooleanColumnValue(row, APP_INTERFACE_STATUS );
    }
    
    /** Return the string description of the application interface status */
    public String getAppInterfaceStatusDescriptionById(String serverIp) throws CommonDataStoreException
    {
        Row row = executeBase(getAppInterfaceStatusByServerIp, serverIp).one();
        return getStringColumnValue(row, APP_INTERFACE_DESCRIPTION_CODE);
    }

    /**
     * Set the application interface status for the app node;
     * setting the Application interface status enabled to true will enable the interface;
     * if false, the application interface will be shutdown;
     * the entry will expire after the specified timeToLive if it is not reset
     */
    public void setAppInterfaceStatusForNode (String serverIp,  boolean enabled, int timeToLive) throws CommonDataStoreException
    {
        // Only the address and status columns are written, so the TTL applies to the status alone.
        // The description keeps its own value and lifetime.
        executeBase ( QueryBuilder.insertInto(KEY_SPACE, APP_INTERFACE_BY_SERVER_COLUMN_FAMILY)
                .value(SERVER_IP_ADDRESS, serverIp)
                .value(APP_INTERFACE_STATUS, enabled)
                .using(QueryBuilder.ttl(timeToLive))) ;
    }
    
    /** Set the description of the application interface status such as reason for if the application interface will not be enabled */
    public void setAppInterfaceDescriptionForNode (String ipAddress, String description) throws CommonDataStoreException
    {
        String [] columnNames = { SERVER_IP_ADDRESS, APP_INTERFACE_DESCRIPTION_CODE};
        Object [] columnValues = { ipAddress, description };
        // Written without a TTL, so the description outlives an expired status.
        executeBase(QueryBuilder.insertInto(KEY_SPACE, APP_INTERFACE_BY_SERVER_COLUMN_FAMILY)
                .values(columnNames, columnValues)) ;
    }


    /** Return all of the registered servers */
    public Set<ClusterServer> getAllClusterServers () throws CommonDataStoreException
    {
        // page through all registry rows ordered by server ID
        Set<ClusterServer> result = new HashSet<ClusterServer>();
        // Uses the paged statement, with serverID as the ordering column and DEFAULT_ROW_LIMIT as
        // the page size.
        IndexColumnFamilyRowIterator rowIter = 
                new IndexColumnFamilyRowIterator(this, getFullServerListStatement, REGISTRY, SERVER_ID,  DEFAULT_ROW_LIMIT, false) ;
        while (rowIter.hasNext())
        {
            Row row = rowIter.next() ;
            result.add(createServerFromRow (row)  );
        }
        return result ;
    }

    /** Randomly generate a new authentication token for a CAS node */
    public static String generateAuthenticationToken ()
    {
        // A random version 4 UUID in its 36-character text form.
        return UUID.randomUUID().toString();
    }
    
    /**
     * Initialize the upgrade steps that create the keyspace and its tables. Each step moves from one
     * intermediate version to the next so the upgrades are performed in the correct order.
     */
    public static Collection<UpgradeStep> createInitialUpgradeSteps (SessionFactory sessionFactory, String startingVersion, String resultingVersion)
    {
        // Each step's resulting version is the next step's starting version. For example,
        // resultingVersion "3.0" chains startingVersion to "3.0_a" through "3.0_d" and finally to
        // "3.0".
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();

        upgradeSteps.add( new AddKeyspaceUpgradeStep(sessionFactory, startingVersion, resultingVersion + "_a", KEY_SPACE));
        // The primary key is (entryType, serverID). serverFqdn is not created here.
        // registerServerEntry always writes it, so createFQDNColumnUpgradeSteps must run before
        // any server is registered.
        upgradeSteps.add( new AddTableUpgradeStep(sessionFactory, resultingVersion + "_a", resultingVersion + "_b", KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY,
                Arrays.asList ( new ColumnDefinition(ENTRY_TYPE, DataType.text()),  new ColumnDefinition( SERVER_ID, DataType.text()),
                        new ColumnDefinition( SERVER_TYPE, DataType.text()), new ColumnDefinition( AUTHENTICATION_TOKEN, DataType.text()),
                        new ColumnDefinition(SERVER_IP_ADDRESS, DataType.text()), new ColumnDefinition(VERSION, DataType.text())), 
                Arrays.asList(ENTRY_TYPE, SERVER_ID))) ;
        // getServerListStatement needs this index because it filters on serverType.
        upgradeSteps.add( new AddIndexUpgradeStep(sessionFactory, resultingVersion + "_b", resultingVersion + "_c", KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY, SERVER_TYPE));
        upgradeSteps.add( new AddTableUpgradeStep(sessionFactory, resultingVersion + "_c", resultingVersion + "_d", KEY_SPACE, SINGLETON_TOKEN_COLUMN_FAMILY,
                Arrays.asList ( new ColumnDefinition(SERVICE, DataType.text()), new ColumnDefinition(SERVER_ID, DataType.text())), Arrays.asList (SERVICE))) ;
        // The description column is added later, by createVersion2dot1dot1Steps.
        upgradeSteps.add( new AddTableUpgradeStep(sessionFactory, resultingVersion + "_d", resultingVersion, KEY_SPACE, APP_INTERFACE_BY_SERVER_COLUMN_FAMILY,
                Arrays.asList ( new ColumnDefinition( SERVER_IP_ADDRESS, DataType.text()), new ColumnDefinition(APP_INTERFACE_STATUS, DataType.cboolean())),
                Arrays.asList (SERVER_IP_ADDRESS))) ;

        return upgradeSteps ;
    }
    
    /*
     * Version 2.1.1 steps for adding a description column that can explain the reason for why the application
     * interface may have been disabled.
     */
    public static Collection<UpgradeStep> createVersion2dot1dot1Steps (SessionFactory sessionFactory, String startingVersion, String resultingVersion)
    {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        upgradeSteps.add( new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, APP_INTERFACE_BY_SERVER_COLUMN_FAMILY, new ColumnDefinition(APP_INTERFACE_DESCRIPTION_CODE, DataType.text()))) ;
        return upgradeSteps ;
    }
    
    /**
     * Steps for adding the FQDN column to the cluster registry.
    */
    public static Collection<UpgradeStep> createFQDNColumnUpgradeSteps (SessionFactory sessionFactory, String startingVersion, String resultingVersion)
    {
        List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
        upgradeSteps.add( new AddColumnUpgradeStep(sessionFactory, startingVersion, resultingVersion, KEY_SPACE, CLUSTER_REGISTRY_COLUMN_FAMILY, new ColumnDefinition(SERVER_FQDN, DataType.text()))) ;
        return upgradeSteps ;
    }
}
