/*
 * Immutable description of a key store file: its path, its password and its format.
 * FileCertificateStore reads all three on every load and save, and a null password makes it refuse
 * to read an existing file or to write one.
 */
package com.jaltatia.cas.security.keystore.configuration;

/**
 * Where a key store file is and how it is opened.
 */
public class StoreConfiguration {

    private final String keystoreFile;
    private final String keystorePassword;
    private final StoreType storeType;

    public StoreConfiguration(String keystoreFile, String keystorePassword, StoreType storeType) {
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
        this.storeType = storeType;
    }

    public String getKeystoreFile() {
        return keystoreFile;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public StoreType getStoreType() {
        return storeType;
    }
}
