/*
 * Three data-free constants: a check has started, finished or failed.
 */
package com.jaltatia.acs.enums;

/**
 * Progress of the data integrity check of a user.
 */
public enum UserDataIntegrityStatus {
	STARTED, PROCESSED, FAILED
}
