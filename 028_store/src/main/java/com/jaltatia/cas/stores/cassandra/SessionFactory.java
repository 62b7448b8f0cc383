/*
 * Resolves a Cassandra node from the settings file or from explicit arguments and hands out driver
 * sessions cached in a static map shared by every instance. getSession first looks in the map
 * without locking, then under the map's lock reuses or opens the node's keyspace-less session
 * through connectNode, which connects and runs SchemaUpgrader before it publishes that session.
 * Keyspace sessions are opened from the node session's Cluster, so all sessions of one node share
 * it. The metadata lookup, the connection test and the keyspace listing all go through getSession,
 * so any of them can trigger the first connection and the schema upgrade.
 */
package com.jaltatia.cas.stores.cassandra;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ConsistencyLevel;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.SimpleStatement;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.upgrade.SchemaUpgrader;

/**
 * Hands out the Cassandra session of the CAS data stores. The node comes from
 * cas-settings.properties (databaseHost, databaseNativePort, databaseUsername/databasePassword).
 * All factories that point at the same node share one driver Cluster, opened on first use, and
 * one Session per keyspace; right after a node is first connected, the stores' upgrade steps are applied to it
 * (SchemaUpgrader), so that a fresh server gets the keyspaces and tables.
 */
public class SessionFactory
{
    public static final String CAS_SETTINGS_FILE = "cas-settings.properties";
    public static final String DEFAULT_HOST = "localhost";
    public static final String DEFAULT_NATIVE_PORT = "9042";

    /** Open sessions by "host:port/keyspace" ("host:port/" without a keyspace), shared by the factories of that node and keyspace. */
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    /** Node sessions whose schema is being applied, by "host:port"; used only under the lock. */
    private static final Map<String, Session> SCHEMA_PENDING = new HashMap<>();

    private final String keyspace;
    private final String host;
    private final int port;
    private final String username;
    private final String password;

    /** A factory for the node named in cas-settings.properties. */
    public SessionFactory()
    {
        this(null);
    }

    /** A factory for the node named in cas-settings.properties, whose stores use the given keyspace. */
    public SessionFactory(String keyspace)
    {
        // A missing settings file gives empty properties and so localhost:9042 without
        // credentials; a malformed databaseNativePort makes this constructor throw
        // NumberFormatException.
        this(Utils.loadConfigProperties(CAS_SETTINGS_FILE), keyspace);
    }

    private SessionFactory(Properties settings, String keyspace)
    {
        this(Utils.getDatabaseHostFromProps(settings, DEFAULT_HOST), Utils.getDatabaseNativePortFromProps(settings, DEFAULT_NATIVE_PORT),
                Utils.getDatabaseUsernameFromProps(settings), Utils.getDatabasePasswordFromProps(settings), keyspace);
    }

    /**
     * Nothing is checked here; the username and password are used only when both are non-null.
     */
    public SessionFactory(String host, int port, String username, String password, String keyspace)
    {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.keyspace = keyspace;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * The session for this factory's node, logged into this factory's keyspace (if any), so that
     * statements may name their tables without a keyspace. The first call for a node connects and
     * applies the schema upgrade steps before any caller gets a session.
     */
    public Session getSession() throws CommonDataStoreException
    {
        String nodeKey = host + ":" + port;
        // The keyspace is passed through cqlName, so "Store" and "store" share the entry
        // "localhost:9042/store", while "\"Store\"" gets an entry of its own.
        String sessionKey = nodeKey + "/" + (keyspace == null ? "" : cqlName(keyspace));
        // Lock-free read of the concurrent map; a closed session counts as absent and is replaced
        // below.
        Session open = SESSIONS.get(sessionKey);
        if (open != null && !open.isClosed())
        {
            return open;
        }
        synchronized (SESSIONS)
        {
            // Checked again under the lock, since another thread may have opened the session
            // between the fast path and taking the lock.
            Session session = SESSIONS.get(sessionKey);
            if (session != null && !session.isClosed())
            {
                return session;
            }
            Session nodeSession = SESSIONS.get(nodeKey + "/");
            // The keyspace-less entry is published only after the schema is applied. While
            // connectNode runs, the upgrade steps call getSession again on this same thread
            // through their own factory; the lock is re-entrant, and the pending map stops them
            // from connecting the node a second time.
            if (nodeSession == null || nodeSession.isClosed())
            {
                // While the schema is applied, only the applying thread (holding the lock) sees the new session.
                nodeSession = SCHEMA_PENDING.get(nodeKey);
            }
            if (nodeSession == null || nodeSession.isClosed())
            {
                // Reached once per node, or again after its session was closed; the whole schema
                // upgrade runs here while other callers wait on the lock.
                nodeSession = connectNode(nodeKey);
            }
            if (keyspace == null)
            {
                // A factory without a keyspace gets the node session itself, which has no keyspace
                // logged in.
                return nodeSession;
            }
            try
            {
                // A further Session on the node's Cluster, so every keyspace session of one node
                // shares that Cluster.
                session = nodeSession.getCluster().connect(cqlName(keyspace));
            }
            catch (DriverException e)
            {
                throw new CommonDataStoreException("Cannot use keyspace " + keyspace + " on Cassandra at " + nodeKey + ": " + e.getMessage(), e);
            }
            // Cached only after a successful connect, so an unusable keyspace leaves no entry and
            // the next call tries again.
            SESSIONS.put(sessionKey, session);
            return session;
        }
    }

    /** Connects to the node without a keyspace and applies the schema; the caller holds the lock. */
    private Session connectNode(String nodeKey) throws CommonDataStoreException
    {
        Cluster cluster = null;
        Session session;
        try
        {
            Cluster.Builder builder = Cluster.builder()
                    .addContactPoint(host)
                    .withPort(port)
                    .withProtocolVersion(ProtocolVersion.V4)
                    .withoutJMXReporting()
                    .withQueryOptions(new QueryOptions().setConsistencyLevel(ConsistencyLevel.LOCAL_QUORUM));
            // A username without a password, or the reverse, connects without authentication.
            if (username != null && password != null)
            {
                builder.withCredentials(username, password);
            }
            // Built before connecting so that the catch can close the cluster when connect fails.
            cluster = builder.build();
            session = cluster.connect();
        }
        catch (DriverException | IllegalArgumentException | IllegalStateException e)
        {
            if (cluster != null)
            {
                cluster.close();
            }
            throw new CommonDataStoreException("Cannot connect to Cassandra at " + nodeKey + ": " + e.getMessage(), e);
        }
        // Registered before the upgrade runs so that the re-entrant getSession calls of the
        // upgrade steps find this session instead of opening another.
        SCHEMA_PENDING.put(nodeKey, session);
        try
        {
            // Only a thrown exception aborts the connection. Failures of single changes come back
            // in the returned list, which is not examined here, so the node session is still
            // published.
            SchemaUpgrader.applyAll(new SessionFactory(host, port, username, password, null));
        }
        catch (CommonDataStoreException e)
        {
            // Closing the cluster on a thrown failure means the next getSession for this node
            // connects and tries the upgrade again.
            cluster.close();
            throw e;
        }
        finally
        {
            // Removed after success and failure alike, so no pending entry outlives this call.
            SCHEMA_PENDING.remove(nodeKey);
        }
        // Published only now, so other threads' fast path can never return a session whose schema
        // is still being applied.
        SESSIONS.put(nodeKey + "/", session);
        return session;
    }

    /** The name as CQL reads it: an unquoted name is case-insensitive (lower case), a quoted one is kept. */
    static String cqlName(String name)
    {
        // Example: "Users" becomes "users", while "\"Users\"" is returned unchanged, quotes
        // included.
        return name.startsWith("\"") ? name : name.toLowerCase(Locale.ROOT);
    }

    /** The driver's view of the cluster (keyspaces, tables, hosts). */
    public Metadata getMetadata() throws CommonDataStoreException
    {
        // Goes through getSession, so the first call may connect the node and apply the schema.
        return getSession().getCluster().getMetadata();
    }

    /** Throws if the node cannot be reached or cannot answer a query. */
    public void testConnection() throws CommonDataStoreException
    {
        try
        {
            // The query reads a system table, so it depends on none of the stores' schema.
            getSession().execute(new SimpleStatement("SELECT release_version FROM system.local"));
        }
        catch (DriverException e)
        {
            throw new CommonDataStoreException("Cassandra connection test failed: " + e.getMessage(), e);
        }
    }

    /** Every keyspace of the cluster with its replication settings. */
    public Set<KeyspaceInfo> getAllKeyspaces() throws CommonDataStoreException
    {
        Set<KeyspaceInfo> result = new LinkedHashSet<>();
        // Equality by name keeps one entry per keyspace, and the linked set keeps the driver's
        // order.
        for (KeyspaceMetadata metadata : getMetadata().getKeyspaces())
        {
            result.add(KeyspaceInfo.fromMetadata(metadata));
        }
        return result;
    }

    /** Closes every shared session and its cluster (for shutdown). */
    public static void closeAll()
    {
        // Holding the map's lock keeps getSession from publishing a new session while the map is
        // being emptied.
        synchronized (SESSIONS)
        {
            for (Session session : SESSIONS.values())
            {
                session.getCluster().close();   // closing a cluster twice does nothing
            }
            SESSIONS.clear();
        }
    }

    @Override
    public String toString()
    {
        // Credentials are left out of the text.
        return "SessionFactory[" + host + ":" + port + (keyspace == null ? "" : "/" + keyspace) + "]";
    }
}
