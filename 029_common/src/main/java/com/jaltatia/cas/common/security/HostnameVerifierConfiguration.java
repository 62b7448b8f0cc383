package com.jaltatia.cas.common.security;

/**
 * A simple interface to support hostname verification configuration.
 */
public interface HostnameVerifierConfiguration {

	/**
	 * Returns whether or not hostname verification is enabled.
	 *
	 * @return true if certificate hostname verification is enabled; false otherwise.
	 */
	boolean isHostnameVerificationEnabled();
}
