/*
 * Constants whose declaration order is their KeyUsage bit number, so reordering them changes which
 * usage fromBit returns for each bit.
 */
package com.jaltatia.cas.ssl;

/**
 * The key usages of an X.509 certificate, in the bit order of its KeyUsage extension.
 */
public enum KeyUsage {
    DIGITAL_SIGNATURE, NON_REPUDIATION, KEY_ENCIPHERMENT, DATA_ENCIPHERMENT, KEY_AGREEMENT, KEY_CERT_SIGN, CRL_SIGN,
    ENCIPHER_ONLY, DECIPHER_ONLY;

    /** @return the usage of this bit of the KeyUsage extension, null for an unknown bit */
    public static KeyUsage fromBit(int bit) {
        return bit >= 0 && bit < values().length ? values()[bit] : null;
    }
}
