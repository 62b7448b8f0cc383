package com.jaltatia.cas.security.keystore;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.cert.Certificate;

import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The node's key store: private keys with their certificate chains.
 */
public interface KeyStoreManager extends StoreManager {

    /** @return the private key of the alias, null if absent */
    Key getKey(String alias) throws CASCertificateException;

    /** Stores (or replaces) the key with its chain under the alias. */
    void importCertificate(String alias, Certificate[] chain, Key key) throws CASCertificateException;

    /** Writes the key and chain of the alias as a PKCS#12 file protected by the password. */
    void exportPKCS12Certificate(String alias, String password, OutputStream out) throws CASCertificateException, IOException;
}
