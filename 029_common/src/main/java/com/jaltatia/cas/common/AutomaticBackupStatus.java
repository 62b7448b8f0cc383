/*
 * Enumerates the possible states of the most recent automatic backup.
 */
package com.jaltatia.cas.common;

/**
 * Outcome of the last automatic system backup.
 */
public enum AutomaticBackupStatus {
	SUCCESS, FAILED, IN_PROGRESS, NONE
}
