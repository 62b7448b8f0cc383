/*
 * Checked exception of the certificate code, built from a message, a cause or both, so callers
 * must catch or declare it.
 */
package com.jaltatia.cas.ssl;

/**
 * A certificate, key or key store could not be read, checked, stored or assigned.
 */
public class CASCertificateException extends Exception {

    private static final long serialVersionUID = 1L;

    public CASCertificateException(String message) {
        super(message);
    }

    public CASCertificateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CASCertificateException(Throwable cause) {
        super(cause);
    }
}
