/*
 * Supplies a HostnameVerifier whose answer comes from the injected configuration flag alone; the
 * host name and SSL session passed in are never examined.
 */
package com.jaltatia.cas.common.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * HostnameVerifier which can be enabled or disabled based on configuration.
 */
public class CASHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifierConfiguration config;

	public CASHostnameVerifier(HostnameVerifierConfiguration config) {
		this.config = config;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (config.isHostnameVerificationEnabled()) {
			return false;
		} else {
			return true;
		}
	}
}
