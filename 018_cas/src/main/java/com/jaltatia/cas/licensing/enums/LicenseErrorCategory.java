/*
 * Groups error codes so that callers can tell client, licence and connection failures apart.
 */
package com.jaltatia.cas.licensing.enums;

/**
 * Kind of a licence error.
 */
public enum LicenseErrorCategory {
    /**
     * Category of the UNKNOWN error code.
     */
    UNKNOWN,
    /** A fault in the client. */
    INTERNAL,
    /** The server refused the licence, or the licensed value does not cover the use. */
    LICENSE,
    /** The licence server could not be reached or answered wrongly. */
    CONNECTION
}
