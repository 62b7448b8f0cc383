/*
 * RSA modulus sizes in bits; createCSR passes getBits to KeyPairGenerator.initialize.
 */
package com.jaltatia.cas.security.keystore.dto;

/**
 * RSA key sizes offered for a new certificate signing request.
 */
public enum KeyLength {
    KL_2048(2048), KL_3072(3072), KL_4096(4096);

    private final int bits;

    KeyLength(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
