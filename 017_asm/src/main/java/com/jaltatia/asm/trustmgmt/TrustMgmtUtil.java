/*
 * Abstract base whose subclasses supply store paths, the storage password and their own
 * SSLContext. The shared code reads the providers and TLS version from system properties. It
 * builds contexts in one path: load the stores, set up a PKIX trust manager with or without
 * revocation checking, add key managers, then init the context. Construction sets the revocation
 * JVM settings first, and setHostnameVerifier can replace the verifier at any time. Failures while
 * building are logged and give a null context rather than an exception.
 */
package com.jaltatia.asm.trustmgmt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509CertSelector;
import java.util.EnumSet;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.jaltatia.asm.core.AsmLogger;
import com.jaltatia.common.logging.client.Logger;
import com.jaltatia.ustore.CassandraSSLOptions;

/**
 * Builds the TLS contexts of a node from its trust management settings: the key store and trust
 * store (path, type, provider, password) that each subclass finds in its container, the minimum
 * TLS version, and optionally revocation checking (OCSP and CRL distribution points, plus the
 * CRLs kept in the node's CRL folder, see CRLHolder). It also holds the host name verifier that
 * goes with the contexts and the JVM security settings the contexts need.
 */
public abstract class TrustMgmtUtil
{
    private static Logger log = AsmLogger.getLogger(TrustMgmtUtil.class);

    public static final String SYSTEM_PARAM_TLS_MINIMUM_VERSION = "com.jaltatia.asm.trustmgmt.tlsMinimumVersion";
    public static final String SYSTEM_PARAM_KEYSTORE_PROVIDER = "com.jaltatia.asm.trustmgmt.keyStoreProvider";
    public static final String SYSTEM_PARAM_TRUSTSTORE_PROVIDER = "com.jaltatia.asm.trustmgmt.trustStoreProvider";
    /**
     * A system property, while ocsp.enable below is a java.security property, which is why the two
     * are set through different APIs.
     */
    protected static final String SYSTEM_PARAM_ENABLE_CRLDP = "com.sun.security.enableCRLDP";
    protected static final String SYSTEM_PARAM_OCSP_ENABLE = "ocsp.enable";

    /** The host name verifier names: ASM checks the peer's subject alternative names, DEFAULT is the JVM's. */
    public static final String HOSTNAME_VERIFIER_ASM = "ASM";
    public static final String HOSTNAME_VERIFIER_DEFAULT = "DEFAULT";

    /**
     * Volatile so that a verifier set on one thread is seen by others; it stays the JVM's default
     * until setHostnameVerifier chooses otherwise.
     */
    private volatile HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    protected TrustMgmtUtil()
    {
        // Calls an overridable method from the constructor, so an override runs before the
        // subclass's own fields are initialised.
        initSystemParameters();
    }

    /** Sets the JVM security settings the revocation-aware contexts need, unless already set. */
    protected void initSystemParameters()
    {
        // A value set beforehand is kept, e.g. -Dcom.sun.security.enableCRLDP=false stays false.
        setSystemPropertyIfNull(SYSTEM_PARAM_ENABLE_CRLDP, "true");
        if (java.security.Security.getProperty(SYSTEM_PARAM_OCSP_ENABLE) == null)
        {
            java.security.Security.setProperty(SYSTEM_PARAM_OCSP_ENABLE, "true");
        }
    }

    protected void setSystemPropertyIfNull(String name, String value)
    {
        if (System.getProperty(name) == null)
        {
            setSystemProperty(name, value);
        }
    }

    protected void setSystemProperty(String name, String value)
    {
        System.setProperty(name, value);
    }

    protected String getSystemParameterAsString(String name)
    {
        return name + "=" + System.getProperty(name);
    }

    /** The security settings in force, for the log. */
    public String getSecuritySystemParametersAsString()
    {
        // An unset property prints as null, e.g. com.jaltatia.asm.trustmgmt.tlsMinimumVersion=null
        // even though TLSv1.2 is then used.
        return getSystemParameterAsString(SYSTEM_PARAM_ENABLE_CRLDP) + ", " + SYSTEM_PARAM_OCSP_ENABLE + "="
                + java.security.Security.getProperty(SYSTEM_PARAM_OCSP_ENABLE) + ", " + getSystemParameterAsString(SYSTEM_PARAM_TLS_MINIMUM_VERSION);
    }

    /** Chooses the host name verifier by name (ASM or DEFAULT); an unknown name keeps the JVM's. */
    protected void setHostnameVerifier(String name)
    {
        if (HOSTNAME_VERIFIER_ASM.equalsIgnoreCase(name))
        {
            hostnameVerifier = new AsmHostnameVerifier();
        }
        else
        {
            if (!HOSTNAME_VERIFIER_DEFAULT.equalsIgnoreCase(name))
            {
                log.error("Unknown host name verifier " + name + "; the default one is used");
            }
            // Also reached for a null name, which is logged as unknown before the default is set.
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }
    }

    public HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

    /** The TLS protocol of the contexts (system property, default TLSv1.2). */
    protected String getTlsMinimumVersion()
    {
        // The value is passed to SSLContext.getInstance, so it must be a protocol name the JVM
        // knows, such as TLSv1.3; an unknown one makes context building fail and return null.
        return System.getProperty(SYSTEM_PARAM_TLS_MINIMUM_VERSION, "TLSv1.2");
    }

    protected String getKeyStoreProvider()
    {
        // Null leaves the choice to the default provider when the store is loaded.
        return System.getProperty(SYSTEM_PARAM_KEYSTORE_PROVIDER);
    }

    protected String getTrustStoreProvider()
    {
        return System.getProperty(SYSTEM_PARAM_TRUSTSTORE_PROVIDER);
    }

    /** The password that protects the node's stores. */
    protected abstract byte[] getStoragePassword();

    /** The node's TLS context. */
    protected abstract SSLContext getSSLContext();

    public abstract String getTrustStorePath();

    public abstract String getKeyStorePath();

    public String getKeyStoreType()
    {
        return KeyStore.getDefaultType();
    }

    public String getTrustStoreType()
    {
        return KeyStore.getDefaultType();
    }

    protected String getKeyStorePassword()
    {
        byte[] password = getStoragePassword();
        // The bytes are decoded as UTF-8; null stays null and is passed on to KeyStore.load, which
        // then reads the store without an integrity check.
        return password == null ? null : new String(password, java.nio.charset.StandardCharsets.UTF_8);
    }

    protected String getTrustStorePassword()
    {
        // Trust store and key store share one password unless a subclass overrides this.
        return getKeyStorePassword();
    }

    protected SecureRandom getSecureRandom() throws NoSuchAlgorithmException
    {
        return new SecureRandom();
    }

    /** The TLS options for Cassandra connections, with revocation checking. */
    public CassandraSSLOptions getSSLOptions()
    {
        return getSSLOptions(true);
    }

    /** The TLS options for Cassandra connections; null if no context can be built. */
    public CassandraSSLOptions getSSLOptions(boolean useRevocationAwareSSLContext)
    {
        SSLContext context = createSSLContext(useRevocationAwareSSLContext);
        // Callers get null, not an exception, when building fails.
        return context == null ? null : new CassandraSSLOptions(context);
    }

    /** A TLS context from this node's stores. */
    public SSLContext createSSLContext(boolean useRevocationAwareSSLContext)
    {
        return createSSLContext(getTrustStorePath(), getTrustStoreType(), getTrustStoreProvider(), getTrustStorePassword(), getKeyStorePath(),
                getKeyStoreType(), getKeyStoreProvider(), getKeyStorePassword(), useRevocationAwareSSLContext);
    }

    /**
     * A TLS context from the given stores; null (and logged) if a store cannot be read. Without a
     * key store path the context has no client key; without a trust store path it uses the JVM's
     * trust.
     */
    public SSLContext createSSLContext(String trustStorePath, String trustStoreType, String trustStoreProvider, String trustStorePassword,
            String keyStorePath, String keyStoreType, String keyStoreProvider, String keyStorePassword, boolean useRevocationAwareSSLContext)
    {
        try
        {
            // Either store is null when its path is null or blank.
            KeyStore trustStore = load(trustStorePath, trustStoreType, trustStoreProvider, trustStorePassword);
            KeyStore keyStore = load(keyStorePath, keyStoreType, keyStoreProvider, keyStorePassword);

            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("PKIX");
            // Revocation needs trust anchors, so it is used only with a trust store; otherwise
            // init with a null store falls back to the JVM's default trust and adds no revocation
            // checking.
            if (useRevocationAwareSSLContext && trustStore != null)
            {
                // The selector has no criteria, so any end-entity certificate is accepted as a
                // target; a trust store without trusted certificate entries makes this constructor
                // throw, and the context is then null.
                PKIXBuilderParameters parameters = new PKIXBuilderParameters(trustStore, new X509CertSelector());
                parameters.setRevocationEnabled(true);
                PKIXRevocationChecker checker = (PKIXRevocationChecker) CertPathBuilder.getInstance("PKIX").getRevocationChecker();
                // A responder or distribution point that cannot be reached does not fail the handshake.
                checker.setOptions(EnumSet.of(PKIXRevocationChecker.Option.SOFT_FAIL));
                parameters.addCertPathChecker(checker);
                // The CRLs from CRLHolder are offered to path validation as a certificate store.
                parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(CRLHolder.getInstance().getCrlList())));
                // Wrapping the parameters makes the PKIX trust manager use them instead of a plain
                // key store.
                trustFactory.init(new CertPathTrustManagerParameters(parameters));
            }
            else
            {
                trustFactory.init(trustStore);
            }

            KeyManagerFactory keyFactory = null;
            if (keyStore != null)
            {
                keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // Keys are recovered with the key store password, so every key entry must use the
                // same password as the store.
                keyFactory.init(keyStore, keyStorePassword == null ? null : keyStorePassword.toCharArray());
            }
            SSLContext context = SSLContext.getInstance(getTlsMinimumVersion());
            // Null key managers mean no client certificate is offered in the handshake.
            context.init(keyFactory == null ? null : keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), getSecureRandom());
            if (log.isFinerEnabled())
            {
                log.finer("createSSLContext: trustStore=" + trustStorePath + ", keyStore=" + keyStorePath + ", revocationAware="
                        + useRevocationAwareSSLContext + ", protocol=" + context.getProtocol());
            }
            return context;
        }
        catch (GeneralSecurityException | IOException e)
        {
            log.error("createSSLContext: cannot build the TLS context. trustStore=" + trustStorePath + ", keyStore=" + keyStorePath, e);
            return null;
        }
    }

    private static KeyStore load(String path, String type, String provider, String password) throws GeneralSecurityException, IOException
    {
        // A blank path means no store, not an error.
        if (path == null || path.trim().isEmpty())
        {
            return null;
        }
        String storeType = type == null ? KeyStore.getDefaultType() : type;
        // An unknown provider name throws NoSuchProviderException, a GeneralSecurityException, so
        // the context comes back null.
        KeyStore store = provider == null ? KeyStore.getInstance(storeType) : KeyStore.getInstance(storeType, provider);
        // The path is trimmed, so ' /opt/ks.jks ' opens /opt/ks.jks; the stream closes even when
        // load fails.
        try (InputStream in = new FileInputStream(path.trim()))
        {
            store.load(in, password == null ? null : password.toCharArray());
        }
        return store;
    }
}
