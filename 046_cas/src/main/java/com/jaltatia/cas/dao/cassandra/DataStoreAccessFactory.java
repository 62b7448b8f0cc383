/*
 * A factory contract whose overloads differ only in whether a keyspace and a TLS context are
 * passed. Each call returns a DataStoreAccess for the given host, native port and JMX port, with
 * optional credentials.
 */
package com.jaltatia.cas.dao.cassandra;

import javax.net.ssl.SSLContext;

/**
 * Creates DataStoreAccess objects for a Cassandra node (host, native port, JMX port, optional
 * credentials, optional keyspace, optional TLS context).
 */
public interface DataStoreAccessFactory
{
    DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort, String dbUsername, String dbPassword);

    DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort, String dbUsername, String dbPassword, SSLContext sslContext);

    DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort, String dbUsername, String dbPassword, String keyspace);

    DataStoreAccess createDataStoreAccess(String host, int port, int jmxPort, String dbUsername, String dbPassword, String keyspace,
            SSLContext sslContext);

    /** The TLS context for the connections created later. */
    void setSSLContext(SSLContext sslContext);
}
