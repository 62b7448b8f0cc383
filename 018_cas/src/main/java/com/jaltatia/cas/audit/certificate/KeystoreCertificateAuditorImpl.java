/*
 * Opens a key store file, trying several store types, and collects the X.509 certificates of one
 * alias or of every alias. For each alias the whole certificate chain is taken, or the single
 * certificate of an entry without a chain, so the issuer certificates of a chain are checked too.
 * The store is opened again on each audit.
 */
package com.jaltatia.cas.audit.certificate;

import com.jaltatia.cas.logger.Alarm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Audits the certificates of a key store (JKS or PKCS12): those of one alias, or of every entry
 * when no alias is given.
 */
public class KeystoreCertificateAuditorImpl extends CertificateAuditor {

    private final String keyAlias;
    private final String storeFile;
    private final String storePassword;

    public KeystoreCertificateAuditorImpl(String logString, Alarm toBeExpired, String keyAlias, String storeFile,
            String storePassword) {
        super(logString, toBeExpired);
        this.keyAlias = keyAlias;
        this.storeFile = storeFile;
        this.storePassword = storePassword;
    }

    @Override
    protected List<X509Certificate> retrieveCertificate() throws CertificateAuditException {
        if (storeFile == null) {
            // A missing store file counts as a read failure, so the base class logs it and leaves
            // the alarm as it was.
            throw new CertificateAuditException("No key store file given for " + getLogString());
        }
        KeyStore keyStore = load();
        List<X509Certificate> certificates = new ArrayList<>();
        try {
            // A given alias that is not in the store yields neither a chain nor a certificate, so
            // the list stays empty and the audit passes.
            List<String> aliases = keyAlias == null ? Collections.list(keyStore.aliases()) : Collections.singletonList(keyAlias);
            for (String alias : aliases) {
                Certificate[] chain = keyStore.getCertificateChain(alias);
                // Trusted-certificate entries have no chain; getCertificate returns their single
                // certificate, and null becomes an empty array.
                if (chain == null) {
                    Certificate certificate = keyStore.getCertificate(alias);
                    chain = certificate == null ? new Certificate[0] : new Certificate[] { certificate };
                }
                for (Certificate certificate : chain) {
                    if (certificate instanceof X509Certificate) {
                        certificates.add((X509Certificate) certificate);
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateAuditException("Cannot read the certificates of key store " + storeFile, e);
        }
        return certificates;
    }

    private KeyStore load() throws CertificateAuditException {
        // A null password still loads the store; KeyStore.load then skips the integrity check.
        char[] password = storePassword == null ? null : storePassword.toCharArray();
        Exception last = null;
        // Types are tried in order, each with a freshly opened stream, because a failed load may
        // already have consumed part of the previous one; only the last failure is kept as the
        // cause. When the default type is JKS or PKCS12, that type is tried twice.
        for (String type : new String[] { KeyStore.getDefaultType(), "JKS", "PKCS12" }) {
            try (InputStream in = new FileInputStream(storeFile)) {
                KeyStore keyStore = KeyStore.getInstance(type);
                keyStore.load(in, password);
                return keyStore;
            } catch (IOException | GeneralSecurityException e) {
                last = e;
            }
        }
        throw new CertificateAuditException("Cannot open key store " + storeFile, last);
    }
}
