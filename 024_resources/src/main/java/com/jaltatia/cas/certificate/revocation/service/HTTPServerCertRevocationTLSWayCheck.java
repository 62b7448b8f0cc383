/*
 * Fixes the default port for HTTPS servers at 443 and leaves the rest of the revocation check to
 * the shared base class and to concrete subclasses.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.logger.Alarm;

import java.security.KeyStore;

/**
 * Revocation check of HTTPS servers (port 443 unless the server names another).
 */
public abstract class HTTPServerCertRevocationTLSWayCheck extends CertRevocationTLSWayCheck {

    protected HTTPServerCertRevocationTLSWayCheck(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
        super(certRevoked, certRevokeNetworkError, trustStore);
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }
}
