/*
 * RSA signature algorithms with their JCA names; createCSR hands the name to
 * JcaContentSignerBuilder to sign both the request and the placeholder certificate.
 */
package com.jaltatia.cas.security.keystore.dto;

/**
 * Signature algorithms offered for a certificate signing request, with their JCA names.
 */
public enum SignatureAlgorithm {
    SHA256("SHA256withRSA"), SHA384("SHA384withRSA"), SHA512("SHA512withRSA");

    private final String jcaName;

    SignatureAlgorithm(String jcaName) {
        this.jcaName = jcaName;
    }

    public String getJcaName() {
        return jcaName;
    }
}
