/*
 * Keeps one certificate store in a key store file and implements the StoreManager operations on
 * it. Each operation loads the whole file through load, works on the in-memory KeyStore and, for
 * changes, writes it back through save. Nothing is cached between calls, so every read sees the
 * file as it is at that moment. Subclasses build on putEntry, getKeyEntry and writePkcs12. The
 * configured password both opens the file and protects each key entry.
 */
package com.jaltatia.cas.security.keystore.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import com.jaltatia.cas.security.keystore.StoreManager;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.dto.CertificateItemDto;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * A certificate store kept in one key store file. Every change is written to a temporary file
 * beside it that then replaces the file, so a reader never sees a half-written store.
 */
public class FileCertificateStore implements StoreManager {

    private final StoreConfiguration configuration;
    /**
     * The identifier under which getCertificateFiles reports the file for transfer to the other
     * nodes.
     */
    private final String transferIdentifier;

    public FileCertificateStore(StoreConfiguration configuration, String transferIdentifier) {
        this.configuration = configuration;
        this.transferIdentifier = transferIdentifier;
    }

    protected char[] password() throws CASCertificateException {
        // A missing password fails here with a clear message instead of deep inside KeyStore; each
        // call returns a fresh char array.
        if (configuration.getKeystorePassword() == null) {
            throw new CASCertificateException("No password configured for " + configuration.getKeystoreFile());
        }
        return configuration.getKeystorePassword().toCharArray();
    }

    /** @return the store, empty when its file does not exist yet */
    protected synchronized KeyStore load() throws CASCertificateException {
        try {
            // The format name, JKS or PKCS12, is used as the KeyStore type.
            KeyStore keyStore = KeyStore.getInstance(configuration.getStoreType().name());
            File file = new File(configuration.getKeystoreFile());
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    keyStore.load(in, password());
                }
            } else {
                // A missing file is not an error: load(null, null) starts an empty store, so the
                // first change creates the file through save.
                keyStore.load(null, null);
            }
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new CASCertificateException("Cannot read " + configuration.getKeystoreFile() + ": " + e.getMessage(), e);
        }
    }

    protected synchronized void save(KeyStore keyStore) throws CASCertificateException {
        File file = new File(configuration.getKeystoreFile());
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            // The temporary file is placed in the target's own directory so that the final move
            // stays on one file system. createDirectories lets the first save go into a directory
            // that does not exist yet.
            Files.createDirectories(dir.toPath());
            // createTempFile picks a unique name from the store's file name, so concurrent writers
            // never share a temporary file.
            File temp = File.createTempFile(file.getName(), ".tmp", dir);
            try (OutputStream out = new FileOutputStream(temp)) {
                keyStore.store(out, password());
            }
            // REPLACE_EXISTING with ATOMIC_MOVE swaps the file in one step. Where the file system
            // cannot move atomically, this throws an IOException and the old file stays in place.
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | GeneralSecurityException e) {
            throw new CASCertificateException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    static CertificateItemDto toItem(Certificate certificate) {
        // A null certificate fails instanceof too, so both null and non-X.509 certificates give an
        // empty summary.
        if (!(certificate instanceof X509Certificate)) {
            return new CertificateItemDto();
        }
        X509Certificate x509 = (X509Certificate) certificate;
        return new CertificateItemDto(x509.getSubjectX500Principal().getName(), x509.getIssuerX500Principal().getName(),
                x509.getNotBefore(), x509.getNotAfter());
    }

    static Certificate[] chainOf(KeyStore keyStore, String alias) throws KeyStoreExceptionWrapper {
        try {
            // getCertificateChain gives a key entry's chain and null otherwise. A
            // trusted-certificate entry then comes back as a one-element array, and an absent
            // alias as null.
            Certificate[] chain = keyStore.getCertificateChain(alias);
            if (chain != null) {
                return chain;
            }
            Certificate certificate = keyStore.getCertificate(alias);
            return certificate == null ? null : new Certificate[] { certificate };
        } catch (GeneralSecurityException e) {
            throw new KeyStoreExceptionWrapper(e);
        }
    }

    /** Carries a key store failure out of the static helpers. */
    static final class KeyStoreExceptionWrapper extends CASCertificateException {
        private static final long serialVersionUID = 1L;

        KeyStoreExceptionWrapper(Exception cause) {
            super(cause.getMessage(), cause);
        }
    }

    @Override
    public List<KeystoreItemDto> getCertificateList() throws CASCertificateException {
        KeyStore keyStore = load();
        List<KeystoreItemDto> items = new ArrayList<>();
        try {
            List<String> aliases = Collections.list(keyStore.aliases());
            // Aliases are sorted in natural String order, so the listing does not depend on the
            // store's enumeration order.
            Collections.sort(aliases);
            for (String alias : aliases) {
                Certificate[] chain = chainOf(keyStore, alias);
                // An alias without a certificate is still listed, with an empty summary.
                items.add(new KeystoreItemDto(alias, toItem(chain == null ? null : chain[0])));
            }
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot list " + configuration.getKeystoreFile(), e);
        }
        return items;
    }

    @Override
    public Certificate[] getCertificate(String alias) throws CASCertificateException {
        return chainOf(load(), alias);
    }

    @Override
    public synchronized void deleteCertificate(String alias) throws CASCertificateException {
        KeyStore keyStore = load();
        try {
            // Deleting an absent alias throws instead of succeeding silently; the file is
            // rewritten only after a successful delete.
            if (!keyStore.containsAlias(alias)) {
                throw new CASCertificateException("No entry " + alias);
            }
            keyStore.deleteEntry(alias);
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot delete " + alias + ": " + e.getMessage(), e);
        }
        // The load, change and save run under this instance's lock, so two changes made through
        // one object cannot drop each other's entry.
        save(keyStore);
    }

    @Override
    public String findDuplicates(Certificate certificate) throws CASCertificateException {
        KeyStore keyStore = load();
        try {
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
                String alias = aliases.nextElement();
                Certificate[] chain = chainOf(keyStore, alias);
                // Only each entry's first certificate is compared, by Certificate.equals on the
                // encoded form; the first match in the store's enumeration order is returned.
                if (chain != null && chain[0].equals(certificate)) {
                    return alias;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot search " + configuration.getKeystoreFile(), e);
        }
        return null;
    }

    @Override
    public Map<String, String> getCertificateFiles() {
        // One file per store, returned as a single-entry immutable map.
        return Collections.singletonMap(transferIdentifier, configuration.getKeystoreFile());
    }

    /** Stores the key with its chain, or a trusted certificate when key is null. */
    protected synchronized void putEntry(String alias, Certificate[] chain, Key key) throws CASCertificateException {
        // With a key, the key is protected by the store password and the full chain is kept.
        // Without one, only chain[0] is stored as a trusted certificate. An existing alias is
        // overwritten either way.
        KeyStore keyStore = load();
        try {
            if (key == null) {
                keyStore.setCertificateEntry(alias, chain[0]);
            } else {
                keyStore.setKeyEntry(alias, key, password(), chain);
            }
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot store " + alias + ": " + e.getMessage(), e);
        }
        save(keyStore);
    }

    protected Key getKeyEntry(String alias) throws CASCertificateException {
        try {
            // Uses the store password as the key password, matching putEntry; returns null when
            // the alias is absent or holds no key.
            return load().getKey(alias, password());
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot read the key of " + alias + ": " + e.getMessage(), e);
        }
    }

    /** Writes the key and chain of the alias as PKCS#12. */
    protected void writePkcs12(String alias, String password, OutputStream out) throws CASCertificateException, IOException {
        Key key = getKeyEntry(alias);
        Certificate[] chain = getCertificate(alias);
        // Both key and chain must exist, so a trusted-certificate entry, which has no key, is
        // refused.
        if (key == null || chain == null) {
            throw new CASCertificateException("No key entry " + alias);
        }
        try {
            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
            // A new KeyStore must be initialised with load(null, null) before entries can be set.
            pkcs12.load(null, null);
            pkcs12.setKeyEntry(alias, key, password.toCharArray(), chain);
            // The export password protects both the key entry and the PKCS#12 file; out is written
            // to but not closed.
            pkcs12.store(out, password.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new CASCertificateException("Cannot export " + alias + ": " + e.getMessage(), e);
        }
    }
}
