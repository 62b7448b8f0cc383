/*
 * Exposes one key entry, stored under the fixed alias ALIAS in the key store file inherited from
 * FileCertificateStore, as the interface's certificate, key and PKCS#12 export. Every method
 * passes that alias to an inherited alias-based operation, so reads and writes always target the
 * same single entry.
 */
package com.jaltatia.cas.security.keystore.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.cert.Certificate;

import com.jaltatia.cas.security.keystore.InterfaceManager;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.dto.CertificateItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * An interface's key store file: one key entry, under {@link #ALIAS}, that the interface presents.
 */
public class InterfaceManagerImpl extends FileCertificateStore implements InterfaceManager {

    /** The alias of the interface's key entry. */
    public static final String ALIAS = "interface";

    public InterfaceManagerImpl(StoreConfiguration configuration, String transferIdentifier) {
        super(configuration, transferIdentifier);
    }

    @Override
    public CertificateItemDto getCertificateItem() throws CASCertificateException {
        Certificate[] chain = getCertificate();
        // Only the first certificate of the chain, the entry's own certificate, becomes the item.
        // When no entry exists, an empty DTO comes back instead of null or an exception.
        return chain == null ? new CertificateItemDto() : toItem(chain[0]);
    }

    @Override
    public Certificate[] getCertificate() throws CASCertificateException {
        return getCertificate(ALIAS);
    }

    @Override
    public Key getKey() throws CASCertificateException {
        return getKeyEntry(ALIAS);
    }

    @Override
    public synchronized void setCertificate(Certificate[] chain, Key key) throws CASCertificateException {
        // A null key, a null chain or an empty chain is rejected before anything is written, so a
        // stored entry always has a key and at least one certificate.
        if (key == null || chain == null || chain.length == 0) {
            throw new CASCertificateException("An interface needs a key and its certificate chain");
        }
        putEntry(ALIAS, chain, key);
    }

    @Override
    public void exportPKCS12Certificate(String password, OutputStream out) throws CASCertificateException, IOException {
        writePkcs12(ALIAS, password, out);
    }
}
