/*
 * Checked exception from the threshold configurator; AbstractDiskSpaceAudit catches it, logs it
 * and skips that run's disk check.
 */
package com.jaltatia.cas.audit;

/**
 * Thrown when the disk usage thresholds cannot be read.
 */
public class DiskAuditThresholdException extends Exception {

    private static final long serialVersionUID = 1L;

    public DiskAuditThresholdException(String message, Throwable cause) {
        super(message, cause);
    }
}
