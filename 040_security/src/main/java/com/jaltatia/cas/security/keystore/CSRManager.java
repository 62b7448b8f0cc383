package com.jaltatia.cas.security.keystore;

import java.io.Writer;
import java.security.cert.X509Certificate;

import com.jaltatia.cas.security.keystore.dto.CSRDetails;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * Certificate signing requests: keys generated on the node that wait for a CA to sign them.
 */
public interface CSRManager extends StoreManager {

    /** Generates the key pair, keeps it under the alias and writes the PKCS#10 request in PEM. */
    void createCSR(CSRDetails details, Writer out) throws CASCertificateException;

    /**
     * Takes the signed certificate chain for the pending request of the alias: the key moves with
     * the chain into the key store and the request is removed.
     */
    void processResponse(String alias, X509Certificate[] chain) throws CASCertificateException;
}
