/*
 * Checked failure of TrustedHostsService.getAllHosts, keeping the underlying store error as its
 * cause.
 */
package com.jaltatia.cas.trustedhosts;

/**
 * The trusted hosts could not be read.
 */
public class TrustedHostsServiceException extends Exception {
    private static final long serialVersionUID = 1L;

    public TrustedHostsServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
