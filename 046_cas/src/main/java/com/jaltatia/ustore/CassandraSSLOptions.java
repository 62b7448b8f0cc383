package com.jaltatia.ustore;

import javax.net.ssl.SSLContext;

import com.datastax.driver.core.RemoteEndpointAwareJdkSSLOptions;

/**
 * TLS settings for a Cassandra connection, built from an SSLContext (e.g. the trust management
 * context of the node), with the context's default cipher suites and host names checked by the
 * context's own trust managers.
 */
public class CassandraSSLOptions extends RemoteEndpointAwareJdkSSLOptions
{
    private final SSLContext sslContext;

    public CassandraSSLOptions(SSLContext sslContext)
    {
        super(sslContext, null);
        this.sslContext = sslContext;
    }

    public SSLContext getSslContext()
    {
        return sslContext;
    }
}
