/*
 * Certificate encodings the code tells apart: PKCS12 keystores or PEM text.
 */
package com.jaltatia.cas.oamp.common;

public enum CertificateType {
    PKCS12,
    PEM
}
