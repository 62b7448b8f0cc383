/*
 * Builds an SSLContext from Properties. The optional trust store decides which server certificates
 * are accepted, the optional key store supplies a client certificate, and databaseTlsProtocol
 * picks the protocol. load reads either store from a file path, password reads a password
 * property, and createSSLContext combines them. Each call reads the properties again.
 */
package com.jaltatia.cas.dao.cassandra.impl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;

/**
 * Builds the TLS context for Cassandra client connections from the CAS settings: the trust
 * store (databaseTruststore, databaseTruststorePassword, databaseTruststoreType) and, for mutual
 * TLS, the key store (databaseKeystore, databaseKeystorePassword, databaseKeystoreType).
 */
public class CassandraClientSSL
{
    public static final String TRUSTSTORE = "databaseTruststore";
    public static final String TRUSTSTORE_PASSWORD = "databaseTruststorePassword";
    public static final String TRUSTSTORE_TYPE = "databaseTruststoreType";
    public static final String KEYSTORE = "databaseKeystore";
    public static final String KEYSTORE_PASSWORD = "databaseKeystorePassword";
    public static final String KEYSTORE_TYPE = "databaseKeystoreType";
    public static final String PROTOCOL = "databaseTlsProtocol";

    /**
     * The Properties object is kept by reference, not copied, so later changes to it show in the
     * next createSSLContext call.
     */
    private final Properties properties;

    public CassandraClientSSL(Properties properties)
    {
        this.properties = properties;
    }

    /** The TLS context; without a trust store the JVM's default trust is used. */
    public SSLContext createSSLContext() throws DataStoreAccessException
    {
        try
        {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(load(TRUSTSTORE, TRUSTSTORE_PASSWORD, TRUSTSTORE_TYPE));
            KeyManagerFactory keys = null;
            KeyStore keyStore = load(KEYSTORE, KEYSTORE_PASSWORD, KEYSTORE_TYPE);
            if (keyStore != null)
            {
                keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The key store password also unlocks the private keys, so every key entry must
                // use that same password.
                keys.init(keyStore, password(KEYSTORE_PASSWORD));
            }
            // Without databaseTlsProtocol, the context is created for "TLSv1.2".
            SSLContext context = SSLContext.getInstance(properties.getProperty(PROTOCOL, "TLSv1.2"));
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // makes the context use the default source.
            context.init(keys == null ? null : keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        }
        catch (GeneralSecurityException | IOException e)
        {
            // Key store errors and file errors both become one DataStoreAccessException that keeps
            // the cause.
            throw new DataStoreAccessException("Cannot create the Cassandra TLS context: " + e.getMessage(), e);
        }
    }

    private char[] password(String key)
    {
        String value = properties.getProperty(key);
        return value == null ? null : value.toCharArray();
    }

    private KeyStore load(String pathKey, String passwordKey, String typeKey) throws GeneralSecurityException, IOException
    {
        String path = properties.getProperty(pathKey);
        // An unset or blank path means that store is not used. For example, setting only
        // databaseTruststore gives one-way TLS with no client certificate.
        if (path == null || path.trim().isEmpty())
        {
            return null;
        }
        // Without a type property, the JVM's default key store type is used.
        KeyStore store = KeyStore.getInstance(properties.getProperty(typeKey, KeyStore.getDefaultType()));
        // The path is trimmed as in the check above, and try-with-resources closes the file even
        // when load fails.
        try (InputStream in = new FileInputStream(path.trim()))
        {
            store.load(in, password(passwordKey));
        }
        return store;
    }
}
