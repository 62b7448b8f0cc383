package com.jaltatia.cas.audit;

/**
 * The disk usage thresholds of the disk space audit, as percentages of the disk in use.
 */
public interface DiskAuditThresholdConfigurator {

    /** Usage at which space must be cleaned up. */
    int getThresholdCleanupMemPercent() throws DiskAuditThresholdException;

    /** Usage at which the critical alarm is raised. */
    int getThresholdCriticalMemPercent() throws DiskAuditThresholdException;

    /** Usage at which the warning alarm is raised. */
    int getThresholdWarnMemPercent() throws DiskAuditThresholdException;
}
