/*
 * Renaming a constant stops already stored values from matching it.
 */
package com.jaltatia.cas.common;

/**
 * State of a user synchronization run, as stored and shown; the name is the stored value.
 */
public enum UserSyncStatus {
	NOT_STARTED, IN_PROGRESS, STOPPING, STOPPED, SUCCESSFUL, FAILED
}
