/*
 * Data-free constants naming the audit or admin UI that started a check.
 */
package com.jaltatia.acs.enums;

/**
 * What started a contact integrity check of a user.
 */
public enum IntegrityCheckSource {
	CI_AUDIT, FAILED_USERS_AUDIT, ADMIN_UI
}
