/*
 * Four constants in two pairs: revoked and network-error conditions, each with a raise and a clear
 * entry.
 */
package com.jaltatia.cas.common;

public enum CertificateRevocationLogType {
	REVOKED_RAISE,
	REVOKED_CLEAR,
	NETWORK_ERROR_RAISE,
	NETWORK_ERROR_CLEAR,
}
