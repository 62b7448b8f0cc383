package com.jaltatia.cas.security.keystore;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.util.Map;

import com.jaltatia.cas.security.keystore.dto.CertificateItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The key and certificate chain one network interface presents.
 */
public interface InterfaceManager {

    /** @return the summary of the interface's certificate, empty when it has none */
    CertificateItemDto getCertificateItem() throws CASCertificateException;

    /** @return the interface's certificate chain, null when it has none */
    Certificate[] getCertificate() throws CASCertificateException;

    /** @return the interface's private key, null when it has none */
    Key getKey() throws CASCertificateException;

    /** Makes the interface present this key and chain. */
    void setCertificate(Certificate[] chain, Key key) throws CASCertificateException;

    /** Writes the interface's key and chain as PKCS#12 protected by the password. */
    void exportPKCS12Certificate(String password, OutputStream out) throws CASCertificateException, IOException;

    /** @return the files behind the interface, by file-transfer identifier */
    Map<String, String> getCertificateFiles();
}
