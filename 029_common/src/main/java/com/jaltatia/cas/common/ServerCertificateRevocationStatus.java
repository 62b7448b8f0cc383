package com.jaltatia.cas.common;

/**
 * Revocation check result for a server certificate.
 */
public enum ServerCertificateRevocationStatus {

	/**
	 * A server holds a set of these, so several can apply at once.
	 */
	OK,
	REVOKED,
	NETWORK_ERROR,
	FAILED_TO_VERIFY;
}
