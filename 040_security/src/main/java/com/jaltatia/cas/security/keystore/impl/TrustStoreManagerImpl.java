/*
 * Keeps trusted certificates in the node's trust store file and writes a PEM CA bundle from them.
 * Certificates are imported as key-less single-certificate entries. sync() then rewrites the
 * bundle from every entry listed at that moment, so the bundle reflects imports only after sync
 * runs. getCertificateFiles adds the bundle to the inherited files under its own identifier, so it
 * is reported alongside the store.
 */
package com.jaltatia.cas.security.keystore.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

import com.jaltatia.cas.security.keystore.TrustStoreManager;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.dto.KeystoreItemDto;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The node's trust store file, and the PEM CA bundle derived from it that the front end checks
 * client certificates against.
 */
public class TrustStoreManagerImpl extends FileCertificateStore implements TrustStoreManager {

    /**
     * These are the path of the PEM bundle that sync writes and the identifier that
     * getCertificateFiles reports it under.
     */
    private final String caBundleFile;
    private final String caBundleIdentifier;

    public TrustStoreManagerImpl(StoreConfiguration configuration, String transferIdentifier, String caBundleFile,
            String caBundleIdentifier) {
        super(configuration, transferIdentifier);
        this.caBundleFile = caBundleFile;
        this.caBundleIdentifier = caBundleIdentifier;
    }

    @Override
    public void importCertificate(String alias, Certificate certificate) throws CASCertificateException {
        if (certificate == null) {
            throw new CASCertificateException("No certificate to import");
        }
        // A one-element chain with a null key stores the certificate without any private key.
        putEntry(alias, new Certificate[] { certificate }, null);
    }

    @Override
    public void exportCertificate(String alias, OutputStream out) throws CASCertificateException, IOException {
        Certificate[] chain = getCertificate(alias);
        if (chain == null) {
            throw new CASCertificateException("No entry " + alias);
        }
        // Only the entry's first certificate is written as PEM. The writer is flushed but not
        // closed, so out stays open for the caller.
        Writer writer = new OutputStreamWriter(out, StandardCharsets.US_ASCII);
        JcaPEMWriter pem = new JcaPEMWriter(writer);
        pem.writeObject(chain[0]);
        pem.flush();
    }

    @Override
    public synchronized void sync() throws CASCertificateException {
        File bundle = new File(caBundleFile);
        try {
            // The temporary file is created in the bundle's own directory, which is created first
            // if missing. This keeps the final move on one file system, so it can be atomic.
            File dir = bundle.getAbsoluteFile().getParentFile();
            Files.createDirectories(dir.toPath());
            File temp = File.createTempFile(bundle.getName(), ".tmp", dir);
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.US_ASCII);
                    JcaPEMWriter pem = new JcaPEMWriter(writer)) {
                // Each listed alias is looked up again and its first certificate appended. An
                // alias whose lookup returns null is skipped, and an empty store yields an empty
                // bundle.
                for (KeystoreItemDto item : getCertificateList()) {
                    Certificate[] chain = getCertificate(item.getAlias());
                    if (chain != null) {
                        pem.writeObject(chain[0]);
                    }
                }
            }
            // Replacing the bundle in one atomic move means readers see either the old file or the
            // complete new one, never a half-written file.
            Files.move(temp.toPath(), bundle.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Any I/O failure, including a failed directory creation or move, surfaces as
            // CASCertificateException naming the bundle path.
            throw new CASCertificateException("Cannot write the CA bundle " + caBundleFile + ": " + e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> getCertificateFiles() {
        // The inherited map is copied, so it stays unchanged, and the bundle entry comes last in
        // iteration order.
        Map<String, String> files = new LinkedHashMap<>(super.getCertificateFiles());
        files.put(caBundleIdentifier, caBundleFile);
        return files;
    }
}
