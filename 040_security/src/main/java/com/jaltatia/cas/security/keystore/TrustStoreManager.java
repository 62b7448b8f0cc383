package com.jaltatia.cas.security.keystore;

import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.Certificate;

import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The node's trusted CA certificates.
 */
public interface TrustStoreManager extends StoreManager {

    /** Stores (or replaces) a trusted certificate under the alias. */
    void importCertificate(String alias, Certificate certificate) throws CASCertificateException;

    /** Writes the certificate of the alias in PEM form. */
    void exportCertificate(String alias, OutputStream out) throws CASCertificateException, IOException;

    /**
     * Brings the CA bundle the front end checks client certificates against in line with the
     * trust store.
     */
    void sync() throws CASCertificateException;
}
