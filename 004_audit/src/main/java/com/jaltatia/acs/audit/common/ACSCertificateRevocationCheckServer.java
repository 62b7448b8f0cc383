package com.jaltatia.acs.audit.common;

/**
 * Possible external servers to be registered with certificate
 * revocation utility
 *
 */
public enum ACSCertificateRevocationCheckServer {
	  /**
	   * Constants keep their mixed case, so name() and valueOf use iView and Spaces exactly.
	   */
	  LDAP, SMGR, SM, iView, Spaces }
