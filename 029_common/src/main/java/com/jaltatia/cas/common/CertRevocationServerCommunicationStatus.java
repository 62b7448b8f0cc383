package com.jaltatia.cas.common;

/**
 * Certification revocation status of communication with revocation server
 */
public enum CertRevocationServerCommunicationStatus {
	TO_BE_BLOCKED,  //connection to server may be blocked
	BLOCKED  //connection to server is blocked
}
