/*
 * Hands out JDBC connections to the replica and caps how many can be checked out at once with a
 * fair semaphore. It reuses validated idle connections from a queue and opens new ones through
 * DriverManager when the queue runs dry. Every successful getConnection must be paired with
 * exactly one releaseConnection. That call rolls back any open transaction, queues the connection
 * for reuse and always frees the permit. getDataSource bypasses the pool and its permits entirely.
 */
package com.jaltatia.cas.drs.dao.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * A small JDBC connection pool for the local replica of the System Manager database. The
 * database is found through the system properties com.jaltatia.cas.drs.db.url, .user, .password
 * (default jdbc:postgresql://127.0.0.1:15432/smgr as user aads) and .poolSize (default 10).
 */
public final class ConnectionPoolImpl {

    private static final Logger LOGGER = LoggerManager.getLogger(ConnectionPoolImpl.class.getName());
    /**
     * Created eagerly when the class loads. Pool size and wait time are read once in the
     * constructor, so later changes to those properties have no effect; the URL and credentials
     * are re-read on every open.
     */
    private static final ConnectionPoolImpl INSTANCE = new ConnectionPoolImpl();
    private static final int VALIDATION_TIMEOUT_SECONDS = 5;

    /**
     * Connections handed back through releaseConnection and waiting for reuse; each is revalidated
     * before it goes out again.
     */
    private final LinkedBlockingQueue<Connection> idle = new LinkedBlockingQueue<Connection>();
    private final Semaphore permits;
    private final long waitMillis;

    private ConnectionPoolImpl() {
        // The permit count is the pool size. Fairness gives permits to waiting threads in arrival
        // order, and waitMillis (30 seconds by default) bounds each wait.
        permits = new Semaphore(Integer.getInteger("com.jaltatia.cas.drs.db.poolSize", 10), true);
        waitMillis = Long.getLong("com.jaltatia.cas.drs.db.waitMillis", 30000L);
    }

    public static ConnectionPoolImpl getInstance() {
        return INSTANCE;
    }

    /**
     * A connection to the replica, reused when an idle valid one exists. Give it back with
     * releaseConnection.
     */
    public Connection getConnection() throws SQLException {
        try {
            // The permit is taken before any connection is touched, so a caller that times out or
            // is interrupted never holds a permit or a connection.
            if (!permits.tryAcquire(waitMillis, TimeUnit.MILLISECONDS)) {
                throw new SQLException("No free connection to the SMGR database within " + waitMillis + " ms");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("Interrupted while waiting for a connection", e);
        }
        try {
            Connection connection;
            // Invalid idle connections are closed and dropped one by one until a valid one turns
            // up or the queue is empty.
            while ((connection = idle.poll()) != null) {
                if (connection.isValid(VALIDATION_TIMEOUT_SECONDS)) {
                    return connection;
                }
                closeQuietly(connection);
            }
            return open();
        } catch (SQLException | RuntimeException e) {
            permits.release();
            throw e;
        }
    }

    /** Returns a connection from getConnection to the pool. */
    public void releaseConnection(Connection connection) {
        // Callers pass null from their finally block when getConnection threw; that call already
        // gave its permit back, so none is released here.
        if (connection == null) {
            return;
        }
        try {
            // A closed connection is not queued, but the finally block still frees its permit.
            if (connection.isClosed()) {
                return;
            }
            // Discards uncommitted work so the next borrower starts in autocommit mode with no
            // open transaction.
            if (!connection.getAutoCommit()) {
                connection.rollback();
                connection.setAutoCommit(true);
            }
            idle.offer(connection);
        } catch (SQLException e) {
            LOGGER.logException(e, "Dropping a broken SMGR database connection");
            closeQuietly(connection);
        } finally {
            permits.release();
        }
    }

    /**
     * A DataSource on the same replica, for code that manages its own connections (each one is
     * a new connection outside the pool; close it after use).
     */
    public DataSource getDataSource() {
        // Built fresh on each call, so property changes take effect for the next DataSource.
        PGSimpleDataSource dataSource = new PGSimpleDataSource();
        dataSource.setURL(System.getProperty("com.jaltatia.cas.drs.db.url", "jdbc:postgresql://127.0.0.1:15432/smgr"));
        dataSource.setUser(System.getProperty("com.jaltatia.cas.drs.db.user", "aads"));
        dataSource.setPassword(System.getProperty("com.jaltatia.cas.drs.db.password", ""));
        return dataSource;
    }

    private Connection open() throws SQLException {
        String url = System.getProperty("com.jaltatia.cas.drs.db.url", "jdbc:postgresql://127.0.0.1:15432/smgr");
        Properties props = new Properties();
        props.setProperty("user", System.getProperty("com.jaltatia.cas.drs.db.user", "aads"));
        props.setProperty("password", System.getProperty("com.jaltatia.cas.drs.db.password", ""));
        LOGGER.logBuilderFine("Opening a connection to the SMGR database ", url);
        return DriverManager.getConnection(url, props);
    }

    private static void closeQuietly(Connection connection) {
        try {
            connection.close();
        } catch (SQLException e) {
            LOGGER.logException(e, "Unable to close an SMGR database connection");
        }
    }
}
