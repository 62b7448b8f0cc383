/*
 * Maps the standard extended key usage object identifiers to constants, so that CertificateUtil
 * can turn a certificate's OID strings into a set it compares with the allowed usages.
 */
package com.jaltatia.cas.ssl;

/**
 * The extended key usages of an X.509 certificate with their object identifiers.
 */
public enum ExtendedKeyUsage {
    SERVER_AUTH("1.3.6.1.5.5.7.3.1"), CLIENT_AUTH("1.3.6.1.5.5.7.3.2"), CODE_SIGNING("1.3.6.1.5.5.7.3.3"),
    EMAIL_PROTECTION("1.3.6.1.5.5.7.3.4"), TIME_STAMPING("1.3.6.1.5.5.7.3.8"), OCSP_SIGNING("1.3.6.1.5.5.7.3.9"),
    ANY_EXTENDED_KEY_USAGE("2.5.29.37.0");

    private final String oid;

    ExtendedKeyUsage(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }

    /** @return the usage with this object identifier, null for an unknown one */
    public static ExtendedKeyUsage fromOid(String oid) {
        // Compares exact strings in a linear scan over the seven values.
        for (ExtendedKeyUsage usage : values()) {
            if (usage.oid.equals(oid)) {
                return usage;
            }
        }
        return null;
    }
}
