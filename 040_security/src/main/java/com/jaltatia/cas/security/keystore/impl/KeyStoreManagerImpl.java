/*
 * Exposes the node's key store file as named key entries: reading a key, importing a key with its
 * chain, and exporting one entry as PKCS#12. Each call passes the caller's alias straight to an
 * inherited alias-based operation of FileCertificateStore.
 */
package com.jaltatia.cas.security.keystore.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.cert.Certificate;

import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The node's key store file.
 */
public class KeyStoreManagerImpl extends FileCertificateStore implements KeyStoreManager {

    public KeyStoreManagerImpl(StoreConfiguration configuration, String transferIdentifier) {
        super(configuration, transferIdentifier);
    }

    @Override
    public Key getKey(String alias) throws CASCertificateException {
        return getKeyEntry(alias);
    }

    @Override
    public void importCertificate(String alias, Certificate[] chain, Key key) throws CASCertificateException {
        // An entry with no key, or with a null or empty chain, is refused before putEntry runs, so
        // nothing is written for it.
        if (key == null || chain == null || chain.length == 0) {
            throw new CASCertificateException("A key entry needs a key and its certificate chain");
        }
        putEntry(alias, chain, key);
    }

    @Override
    public void exportPKCS12Certificate(String alias, String password, OutputStream out) throws CASCertificateException, IOException {
        writePkcs12(alias, password, out);
    }
}
