package com.jaltatia.cas.common;

/**
 * Certificate revocation check method
 */
public enum CertificateRevocationConfigMethod {
	ONLY_END_ENTITY,   //only end entity certificate is checked
	CERT_CHAIN  //certificate chain is checked
}
