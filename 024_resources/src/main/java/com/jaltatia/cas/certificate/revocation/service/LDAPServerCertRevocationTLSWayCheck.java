/*
 * Fixes the default port for LDAPS servers at 636 and leaves the rest of the revocation check to
 * the shared base class and to concrete subclasses.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.logger.Alarm;

import java.security.KeyStore;

/**
 * Revocation check of LDAPS servers (port 636 unless the server names another).
 */
public abstract class LDAPServerCertRevocationTLSWayCheck extends CertRevocationTLSWayCheck {

    protected LDAPServerCertRevocationTLSWayCheck(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
        super(certRevoked, certRevokeNetworkError, trustStore);
    }

    @Override
    protected int getDefaultPort() {
        return 636;
    }
}
