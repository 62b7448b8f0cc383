/*
 * Wraps one lazily opened Cassandra cluster and session for a host and port, and sends every
 * prepare and execute through getSession. A failure is checked for the missing-schema and no-host
 * cases. It is then either repaired with a single retry or turned into DMException. The cluster
 * and session are shared state and change only inside synchronized methods, while the execute
 * paths run unsynchronised and call those methods.
 */
package com.jaltatia.asm.datamgr.dao.cassandra;

import java.util.Locale;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.SSLOptions;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.jaltatia.asm.core.exceptions.DMException;

/**
 * A session on a user store Cassandra node: prepares and runs statements in the store's keyspace.
 * It connects on first use. When a statement names a table (or keyspace) that does not exist,
 * the given keyspace builder creates it and the statement runs once more; when no node can be
 * reached, a new session is opened, the statement builder is told, and the statement runs once
 * more.
 */
public class SessionDAO
{
    private final String host;
    private final int port;
    private final int jmxPort;
    private final String username;
    private final String password;
    private final String keyspace;
    private final SSLOptions sslOptions;
    private Cluster cluster;
    private Session session;

    public SessionDAO(String host, int port, int jmxPort, String username, String password, String keyspace, SSLOptions sslOptions)
    {
        this.host = host;
        this.port = port;
        this.jmxPort = jmxPort;
        this.username = username;
        this.password = password;
        // Lower-cased with Locale.ROOT so that the metadata lookup and the keyspace name match
        // Cassandra's folding of unquoted names whatever the default locale; for example UserStore
        // becomes userstore.
        this.keyspace = keyspace == null ? null : keyspace.toLowerCase(Locale.ROOT);
        this.sslOptions = sslOptions;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public int getJmxPort()
    {
        return jmxPort;
    }

    public String getKeyspace()
    {
        return keyspace;
    }

    /** The open session, connecting first if needed; logged into the keyspace once it exists. */
    public synchronized Session getSession() throws DMException
    {
        if (session != null && !session.isClosed())
        {
            return session;
        }
        try
        {
            // The cluster is built once and kept across dropped sessions; a new one is built only
            // after close or if it has closed.
            if (cluster == null || cluster.isClosed())
            {
                Cluster.Builder builder = Cluster.builder().addContactPoint(host).withPort(port).withProtocolVersion(ProtocolVersion.V4)
                        .withoutJMXReporting();
                // Credentials are set only when both parts are present; if either is missing, the
                // connection is unauthenticated.
                if (username != null && password != null)
                {
                    builder.withCredentials(username, password);
                }
                if (sslOptions != null)
                {
                    builder.withSSL(sslOptions);
                }
                cluster = builder.build();
            }
            // If the keyspace does not exist yet, the session connects without one. Unqualified
            // statements then fail with a no keyspace message, which isMissingSchema treats as
            // missing schema, so the keyspace gets created.
            boolean keyspaceExists = keyspace != null && cluster.getMetadata().getKeyspace(keyspace) != null;
            session = keyspaceExists ? cluster.connect(keyspace) : cluster.connect();
            return session;
        }
        catch (DriverException | IllegalArgumentException | IllegalStateException e)
        {
            throw new DMException("Cannot connect to the user store at " + host + ":" + port + ": " + e.getMessage(), e);
        }
    }

    private synchronized void dropSession()
    {
        if (session != null)
        {
            // Closing is asynchronous and not awaited; clearing the field makes the next
            // getSession open a fresh session on the same cluster.
            session.closeAsync();
            session = null;
        }
    }

    public Metadata getClusterMetadata() throws DMException
    {
        return getSession().getCluster().getMetadata();
    }

    public PreparedStatement prepareQuery(String statement) throws DMException
    {
        try
        {
            return getSession().prepare(statement);
        }
        catch (DriverException e)
        {
            throw new DMException("Cannot prepare " + statement + ": " + e.getMessage(), e);
        }
    }

    public PreparedStatement prepareQuery(RegularStatement statement) throws DMException
    {
        return prepareQuery(statement, null);
    }

    public PreparedStatement prepareQuery(RegularStatement statement, UserStoreKeyspaceBuilder keyspaceBuilder) throws DMException
    {
        try
        {
            return getSession().prepare(statement);
        }
        catch (InvalidQueryException e)
        {
            // A retry happens only if the builder reports that it created something; when it
            // returns false the original failure is thrown below, and a DMException from the
            // builder itself propagates unchanged.
            if (isMissingSchema(e) && keyspaceBuilder != null && keyspaceBuilder.createColumnFamilies(this))
            {
                // Must come before the second prepare, so that the statement is prepared on a
                // session logged into the new keyspace.
                reconnectIfKeyspaceCreated();
                try
                {
                    // Only one retry: a second failure is reported, not repaired again.
                    return getSession().prepare(statement);
                }
                catch (DriverException retryFailure)
                {
                    throw new DMException("Cannot prepare " + statement + ": " + retryFailure.getMessage(), retryFailure);
                }
            }
            throw new DMException("Cannot prepare " + statement + ": " + e.getMessage(), e);
        }
        catch (DriverException e)
        {
            throw new DMException("Cannot prepare " + statement + ": " + e.getMessage(), e);
        }
    }

    public ResultSet executeStatement(UserStoreStatementBuilder statementBuilder) throws DMException
    {
        return executeStatement(statementBuilder, null);
    }

    public ResultSet executeStatement(UserStoreStatementBuilder statementBuilder, UserStoreKeyspaceBuilder keyspaceBuilder) throws DMException
    {
        try
        {
            // getStatement may itself throw DMException, for instance when the builder prepares
            // through prepareQuery, which is why DMException is caught alongside driver errors.
            return getSession().execute(statementBuilder.getStatement());
        }
        catch (DMException | DriverException e)
        {
            // A missing table may show when the statement runs or when the builder prepares it.
            if (isMissingSchema(e) && keyspaceBuilder != null && keyspaceBuilder.createColumnFamilies(this))
            {
                reconnectIfKeyspaceCreated();
                // The builder is told even when no reconnect happened, so its prepared statements
                // are renewed before the single re-run.
                statementBuilder.newSession();
                return executeOnce(statementBuilder);
            }
            // Only a NoHostAvailableException thrown directly qualifies; one wrapped inside a
            // DMException is rethrown as it is. The cluster is kept and only the session is
            // replaced.
            if (e instanceof NoHostAvailableException)
            {
                dropSession();
                statementBuilder.newSession();
                return executeOnce(statementBuilder);
            }
            throw e instanceof DMException ? (DMException) e : new DMException("Statement failed: " + e.getMessage(), e);
        }
    }

    private ResultSet executeOnce(UserStoreStatementBuilder statementBuilder) throws DMException
    {
        try
        {
            Statement statement = statementBuilder.getStatement();
            return getSession().execute(statement);
        }
        catch (DriverException e)
        {
            throw new DMException("Statement failed: " + e.getMessage(), e);
        }
    }

    /** After the keyspace was created, a session opened without it is replaced by one logged into it. */
    private synchronized boolean reconnectIfKeyspaceCreated()
    {
        // A null logged keyspace marks a session opened before the keyspace existed; the return
        // value says whether that session was dropped.
        if (keyspace != null && session != null && session.getLoggedKeyspace() == null)
        {
            dropSession();
            return true;
        }
        return false;
    }

    /** True if the failure, or one of its causes, says that a table or keyspace is missing. */
    private static boolean isMissingSchema(Throwable failure)
    {
        // Walks the cause chain, so an InvalidQueryException wrapped in a DMException by
        // prepareQuery is still recognised.
        for (Throwable t = failure; t != null; t = t.getCause())
        {
            if (t instanceof InvalidQueryException)
            {
                // Matching is on the lower-cased message text, so it depends on the wording of the
                // server's error messages.
                String message = t.getMessage() == null ? "" : t.getMessage().toLowerCase(Locale.ROOT);
                if (message.contains("unconfigured table") || message.contains("does not exist") || message.contains("no keyspace has been specified"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void close()
    {
        // After close both fields are null, so a later getSession builds a new cluster rather than
        // failing.
        dropSession();
        if (cluster != null)
        {
            cluster.closeAsync();
            cluster = null;
        }
    }
}
