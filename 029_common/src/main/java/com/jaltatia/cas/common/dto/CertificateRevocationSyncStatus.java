/*
 * Lists the states a certificate revocation sync can report, starting from NONE.
 */
package com.jaltatia.cas.common.dto;

public enum CertificateRevocationSyncStatus {

	NONE,
	SUCCESSFUL,
	FAILED,
	IN_PROGRESS;
}
