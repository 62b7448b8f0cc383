/*
 * Two data-free constants saying whether a user is locked or released.
 */
package com.jaltatia.acs.enums;

/**
 * Locking or unlocking a user for processing.
 */
public enum LockAction {
	LOCK, UNLOCK
}
