package com.jaltatia.cas.common;

/**
 * Certificate revocation synchronization status
 */
public enum CertificateRevocationLastSyncStatus {
	 NOT_STARTED,//synchronization has never been run
	 IN_PROGRESS,//synchronization is in progress
	 SUCCESSFUL,//last synchronization was successful
	 FAILED//last synchronization failed
}
