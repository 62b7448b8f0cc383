/*
 * Builds an Apache HttpClient that trusts the certificates in the JVM truststore named by the
 * standard javax.net.ssl system properties. It can also add OS CA certificates from a PEM file.
 * All settings are read from system properties once, when the class loads. getHttpClient loads the
 * store, merges in the OS certificates if asked, then builds trust managers, an SSLContext and
 * request timeouts. Each call builds a new client, and any caught failure is logged and yields
 * null.
 */
package com.jaltatia.cas.oamp.common;

import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.ssl.CASCertificateException;
import com.jaltatia.cas.ssl.CertificateUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class HttpClientBuilderUtil {

    /**
     * These properties are read once at class load, so later changes to them have no effect.
     */
    private static final String TRUSTSTORE_FILE = System.getProperty("javax.net.ssl.trustStore");
    private static final String TRUSTSTORE_PASSWORD = System.getProperty("javax.net.ssl.trustStorePassword");
    private static final String TRUSTSTORE_TYPE = System.getProperty("javax.net.ssl.trustStoreType", "JKS");
    private static final String TLS_VERSION = System.getProperty("com.jaltatia.cas.tls.version", "TLSv1.3");
    /**
     * Integer.getInteger gives 10000 (milliseconds) when the property is unset or not an integer.
     * Both timeouts read the same property.
     */
    public static final int SOCKET_TIMEOUT = Integer.getInteger("com.jaltatia.cas.oauth.socket.timeout", 10000);
    private static final int CONNECTION_TIMEOUT = Integer.getInteger("com.jaltatia.cas.oauth.socket.timeout", 10000);

    private static final Logger LOGGER = LoggerManager.getLogger(HttpClientBuilderUtil.class.getName());

    public static CloseableHttpClient getHttpClient(boolean importOsCerts) {
        CloseableHttpClient httpClient = null;

        try {
            KeyStore trustStore = KeyStore.getInstance(TRUSTSTORE_TYPE);
            // The store is loaded from the file only, with no client key material. If either
            // property is unset, a NullPointerException escapes, because the catch covers only the
            // listed exceptions.
            trustStore.load(new FileInputStream(TRUSTSTORE_FILE), TRUSTSTORE_PASSWORD.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A failed OS import is only logged, so the client is still built and trusts just the
            // file's certificates.
            if (importOsCerts) {
                try {
                    LOGGER.info("Load OS's CA certs from file: " + Constants.SYSTEM_TRUSTSTORE_FILE + " to HttpClient TrustStore");
                    final CertificateUtil certUtil = new CertificateUtil();
                    certUtil.includeCertsFromPem(trustStore, Constants.SYSTEM_TRUSTSTORE_FILE, true);

                    LOGGER.info("OS's certs loaded successfully in HttpClient TrustStore");

                } catch (final CASCertificateException e) {
                    LOGGER.error("Failed to load OS's CA certs to httpClient Trust Store", e);
                    LOGGER.logException(e, "Failed to load OS's CA certs to httpClient ", e);
                }
            }

            // The trust managers take the store's contents at this call, so the OS import must
            // happen before it.
            tmf.init(trustStore);

            // A protocol name the JVM does not support throws NoSuchAlgorithmException, which
            // makes the method return null. The null key managers mean no client certificate is
            // sent.
            SSLContext sslContext = SSLContext.getInstance(TLS_VERSION);
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

            
            RequestConfig requestConfig = RequestConfig.custom()
					        .setSocketTimeout(SOCKET_TIMEOUT)
					        .setConnectTimeout(CONNECTION_TIMEOUT)
					        .build();
      
            httpClient = HttpClientBuilder.create()
							        .setDefaultRequestConfig(requestConfig)
							        .setSSLContext(sslContext)
							        .build();
            LOGGER.info("HTTP client initialized");

        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | IOException | CertificateException e) {
            LOGGER.error("HTTP client initialization failed.", e);
        }

        // Null whenever a caught exception occurred, so callers must check before using the
        // client.
        return httpClient;
    }
}
