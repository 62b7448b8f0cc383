package com.jaltatia.cas.common;

/**
 * TLS protocols supported by CAS
 *
 */
public enum ServerConnectionTLSProtocols {
	/**
	 * Constants are lower case, so valueOf and name() use exactly "https" and "ldaps".
	 */
	https,ldaps;
}
