/*
 * Key store formats; each name is passed unchanged to KeyStore.getInstance.
 */
package com.jaltatia.cas.security.keystore.configuration;

/**
 * Key store file formats; the name is the Java KeyStore type.
 */
public enum StoreType {
    JKS, PKCS12
}
