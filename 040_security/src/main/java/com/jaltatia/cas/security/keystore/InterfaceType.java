package com.jaltatia.cas.security.keystore;

/**
 * The kinds of certificate store an administrator or another node can ask the
 * {@link SecurityGateway} for.
 */
public enum InterfaceType {
    /** The key and certificate a network interface presents ({@link InterfaceManager}). */
    INTERFACE,
    /** The node's key store of keys with their certificate chains ({@link KeyStoreManager}). */
    KEYSTORE,
    /** The node's trusted CA certificates ({@link TrustStoreManager}). */
    TRUSTSTORE,
    /** Keys waiting for the signed answer to their certificate signing request ({@link CSRManager}). */
    CSR
}
