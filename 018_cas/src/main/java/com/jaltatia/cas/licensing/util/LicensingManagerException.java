/*
 * Checked exception thrown by the count queries when a feature has no data or no numeric licensed
 * value.
 */
package com.jaltatia.cas.licensing.util;

/**
 * Thrown when licence data asked for is not available.
 */
public class LicensingManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicensingManagerException(String message) {
        super(message);
    }
}
