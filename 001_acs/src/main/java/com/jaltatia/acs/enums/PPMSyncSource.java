/*
 * Data-free constants naming the audit that started a PPM sync.
 */
package com.jaltatia.acs.enums;

/**
 * What started a PPM contact synchronisation of a user.
 */
public enum PPMSyncSource {
	PPM_SYNC_AUDIT, CONTACT_INTEGRITY_AUDIT, FAILED_CONTACT_SYNC_AUDIT
}
