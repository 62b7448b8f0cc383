/*
 * Builds Apache HttpClient instances whose TLS trust is put together on each call in a fresh
 * in-memory key store. getHttpClient sets the timeouts and asks buildSslContext for the context.
 * buildSslContext fills the store either from the configured truststore file or, when there is
 * none, from the JVM's default trust managers, and adds the operating system bundle in both cases.
 * When building the context fails, a client is still returned, just without the custom context.
 */
package com.jaltatia.cas.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Builds HTTP clients for calls to outside HTTPS servers (identity providers): they trust the
 * node's truststore (javax.net.ssl.trustStore, else the JVM's default CAs) together with the
 * operating system's CA bundle, and time out after com.jaltatia.cas.oauth.socket.timeout ms.
 */
public final class CustomHttpClientBuilderUtil {

    private static final Logger LOGGER = LoggerManager.getLogger(CustomHttpClientBuilderUtil.class.getName());

    /**
     * Read once when the class loads; a missing or non-numeric property gives 10000 ms.
     */
    private static final int TIMEOUT = Integer.getInteger("com.jaltatia.cas.oauth.socket.timeout", 10000);

    private CustomHttpClientBuilderUtil() {
    }

    /**
     * @return a new client; the caller closes it
     */
    public static CloseableHttpClient getHttpClient() {
        // The same value bounds connecting, waiting for a pooled connection and waiting for data.
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(TIMEOUT).setConnectTimeout(TIMEOUT)
                .setConnectionRequestTimeout(TIMEOUT).build();
        HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).useSystemProperties();
        try {
            builder.setSSLContext(buildSslContext());
        } catch (Exception e) {
            LOGGER.logException(e, "Cannot build the trust for outside HTTPS servers, using the JVM default: ", e.getMessage());
        }
        return builder.build();
    }

    private static SSLContext buildSslContext() throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        // A key store must be loaded before entries can be set; null input creates an empty one.
        trust.load(null, null);
        String trustStoreFile = System.getProperty("javax.net.ssl.trustStore");
        // A truststore property that names a missing or unreadable file is handled as if it were
        // not set.
        if (trustStoreFile != null && new File(trustStoreFile).canRead()) {
            KeyStore nodeTrust = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType()));
            String password = System.getProperty("javax.net.ssl.trustStorePassword");
            try (InputStream in = new FileInputStream(trustStoreFile)) {
                nodeTrust.load(in, password == null ? null : password.toCharArray());
            }
            // The prefixes keep aliases from the three sources apart, so a node entry never
            // overwrites an operating system entry.
            copyCertificates(nodeTrust, trust, "node-");
        } else {
            TrustManagerFactory jvm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the JVM's default trust source.
            jvm.init((KeyStore) null);
            int i = 0;
            for (javax.net.ssl.TrustManager tm : jvm.getTrustManagers()) {
                if (tm instanceof javax.net.ssl.X509TrustManager) {
                    for (Certificate ca : ((javax.net.ssl.X509TrustManager) tm).getAcceptedIssuers()) {
                        trust.setCertificateEntry("jvm-" + i++, ca);
                    }
                }
            }
        }
        File osBundle = new File(Constants.SYSTEM_TRUSTSTORE_FILE);
        if (osBundle.canRead()) {
            try (InputStream in = new FileInputStream(osBundle)) {
                int i = 0;
                // generateCertificates reads every certificate in the bundle, not just the first.
                for (Certificate ca : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                    trust.setCertificateEntry("os-" + i++, ca);
                }
            }
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        return sslContext;
    }

    private static void copyCertificates(KeyStore from, KeyStore to, String prefix) throws Exception {
        for (java.util.Enumeration<String> aliases = from.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            Certificate certificate = from.getCertificate(alias);
            // Aliases without a certificate are skipped.
            if (certificate != null) {
                to.setCertificateEntry(prefix + alias, certificate);
            }
        }
    }
}
