/*
 * Immutable holder of a Cassandra node's host, native and JMX ports and TLS options, read through
 * getters.
 */
package com.jaltatia.asm.datamgr.helpers;

import com.jaltatia.ustore.CassandraSSLOptions;

/**
 * Where the user store Cassandra is: host, native port, JMX port and the TLS options of the
 * client connection (null for a plain connection).
 */
public class CassandraConnectionInfo
{
    private final String host;
    private final int port;
    private final int jmxPort;
    private final CassandraSSLOptions sslOptions;

    public CassandraConnectionInfo(String host, int port, int jmxPort, CassandraSSLOptions sslOptions)
    {
        this.host = host;
        this.port = port;
        this.jmxPort = jmxPort;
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

    public CassandraSSLOptions getSslOptions()
    {
        return sslOptions;
    }

    @Override
    public String toString()
    {
        // Only whether TLS is set is printed, not the options themselves, e.g.
        // CassandraConnectionInfo [host=db1, port=9042, jmxPort=7199, ssl=true].
        return "CassandraConnectionInfo [host=" + host + ", port=" + port + ", jmxPort=" + jmxPort + ", ssl=" + (sslOptions != null) + "]";
    }
}
