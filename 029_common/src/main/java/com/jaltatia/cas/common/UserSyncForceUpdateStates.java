/*
 * Plain enum; its constants follow the order a forced sync goes through.
 */
package com.jaltatia.cas.common;

/**
 * State of an administrator-forced user synchronization: none asked, asked and waiting for the
 * sync service, or started.
 */
public enum UserSyncForceUpdateStates {
	NONE, USER_SYNC_PENDING, USER_SYNC_STARTED
}
