/*
 * Static registry of TLS options plus a factory that turns connection details into SessionDAO
 * objects. Each call returns a new SessionDAO and picks its options at that moment, so later
 * changes reach only sessions created afterwards.
 */
package com.jaltatia.asm.datamgr.dao.ustore.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.datastax.driver.core.SSLOptions;
import com.jaltatia.asm.datamgr.dao.cassandra.SessionDAO;

/**
 * Creates the sessions on the user store Cassandra. The TLS options to use can be set for all
 * nodes or for one host and port; the more specific one wins. Without a keyspace, the user store
 * keyspace is used.
 */
public final class UstoreDAOFactory
{
    public static final String USER_STORE_KEYSPACE = "userstore";

    private static volatile SSLOptions defaultSSLOptions;
    /**
     * Keyed by the literal string host:port, e.g. db1:9042; a host name and its address are
     * different keys.
     */
    private static final Map<String, SSLOptions> SSL_OPTIONS_BY_NODE = new ConcurrentHashMap<>();

    private UstoreDAOFactory()
    {
    }

    public static SessionDAO createSessionDAO(String host, int port, int jmxPort, String username, String password, String keyspace)
    {
        SSLOptions sslOptions = SSL_OPTIONS_BY_NODE.get(host + ":" + port);
        return new SessionDAO(host, port, jmxPort, username, password, keyspace == null ? USER_STORE_KEYSPACE : keyspace,
                sslOptions != null ? sslOptions : defaultSSLOptions);
    }

    public static void setDfltSSLOptions(SSLOptions sslOptions)
    {
        defaultSSLOptions = sslOptions;
    }

    public static void setDfltSSLOptions(String host, int port, SSLOptions sslOptions)
    {
        // Passing null removes the per-node entry, so that node falls back to the default again.
        if (sslOptions == null)
        {
            SSL_OPTIONS_BY_NODE.remove(host + ":" + port);
        }
        else
        {
            SSL_OPTIONS_BY_NODE.put(host + ":" + port, sslOptions);
        }
    }
}
