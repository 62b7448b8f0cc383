package com.jaltatia.cas.security.keystore;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * A certificate store of the node, kept in a key store file.
 */
public interface StoreManager {

    /** @return every entry with the summary of its first certificate, sorted by alias */
    List<KeystoreItemDto> getCertificateList() throws CASCertificateException;

    /** @return the certificate chain (or single trusted certificate) of the alias, null if absent */
    Certificate[] getCertificate(String alias) throws CASCertificateException;

    /** Removes the entry; an absent alias is an error. */
    void deleteCertificate(String alias) throws CASCertificateException;

    /** @return the alias of an entry holding this same certificate, null when there is none */
    String findDuplicates(Certificate certificate) throws CASCertificateException;

    /**
     * @return the files behind this store, by the file-transfer identifier other nodes register
     *         for them, so a change can be pushed to the cluster
     */
    Map<String, String> getCertificateFiles();
}
