package com.jaltatia.cas.common.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * HostnameVerifier which can be enabled or disabled based on configuration; when enabled, the host name must
 * match the peer certificate (RFC 2818 rules).
 */
public class CASHostnameVerifier implements HostnameVerifier {

	private final HostnameVerifierConfiguration config;

	public CASHostnameVerifier(HostnameVerifierConfiguration config) {
		this.config = config;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		if (config.isHostnameVerificationEnabled()) {
			return new DefaultHostnameVerifier().verify(hostname, session);
		} else {
			return true;
		}
	}
}
