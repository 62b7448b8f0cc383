/*
 * A checked exception with a message and a cause, reporting that the revocation state of
 * certificates could not be verified.
 */
package com.jaltatia.cas.certificate.revocation.service;

/**
 * Thrown when the revocation state of certificates cannot be verified.
 */
public class CertificateRevocationVerificationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CertificateRevocationVerificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
