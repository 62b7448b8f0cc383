package com.jaltatia.cas.common;

/**
 * Certificate revocation check validation type
 */
public enum CertificateRevocationConfigValidation {
	NONE,   //certificate revocation disabled by configuration
	BEST_EFFORT,
	MANDATORY
}
