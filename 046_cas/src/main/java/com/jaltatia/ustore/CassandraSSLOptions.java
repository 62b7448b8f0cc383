/*
 * Driver SSL options that build each connection's SSLEngine from the given context and then turn
 * on host name checking for the remote endpoint.
 */
package com.jaltatia.ustore;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import io.netty.channel.socket.SocketChannel;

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
        // The context is kept here so that getSslContext can return it.
        this.sslContext = sslContext;
    }

    public SSLContext getSslContext()
    {
        return sslContext;
    }

    @Override
    protected SSLEngine newSSLEngine(SocketChannel channel, InetSocketAddress remoteEndpoint)
    {
        SSLEngine engine = super.newSSLEngine(channel, remoteEndpoint);
        SSLParameters parameters = engine.getSSLParameters();
        // The "HTTPS" algorithm makes the handshake check that the server certificate names the
        // host of remoteEndpoint, which the parent uses when it creates the engine.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        // getSSLParameters returns a copy, so the change takes effect only when it is set back on
        // the engine.
        engine.setSSLParameters(parameters);
        return engine;
    }
}
