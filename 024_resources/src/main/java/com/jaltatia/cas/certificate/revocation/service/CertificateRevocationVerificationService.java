/*
 * Keeps a list of registered checks, one per kind of server. On each call it reads the revocation
 * configuration once and hands that same configuration to every check in registration order.
 * Checks can be registered from other threads while a verification runs.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the revocation checks of every added kind of server with the stored revocation
 * configuration; nothing is checked while revocation checking is configured off.
 */
public class CertificateRevocationVerificationService {

    private static final Logger LOGGER = LoggerManager.getLogger(CertificateRevocationVerificationService.class.getName());

    /**
     * Copy-on-write: a check added during a running verification is not seen by that loop and
     * first runs on the next call. Duplicates are kept, so adding a check twice runs it twice.
     */
    private final List<CertRevocationTLSWayCheck> checks = new CopyOnWriteArrayList<>();

    public void addServerForCertRevocationCheck(CertRevocationTLSWayCheck check) {
        checks.add(check);
    }

    /** Checks all servers; returns whether revocation checking is enabled. */
    public boolean verifyCertificateRevocation() throws CommonDataStoreException {
        CertificateRevocationConfigurationDto config =
                CertRevocationStoreHolder.getCertificateRevocationStore().getCertificateRevocationConfig();
        // A missing configuration (null) counts as disabled, so no check runs and false is
        // returned.
        if (config == null || !config.isRevocationCheckingEnabled()) {
            LOGGER.logBuilderFine("Certificate revocation checking is disabled: ", config);
            return false;
        }
        for (CertRevocationTLSWayCheck check : checks) {
            try {
                check.verify(config);
            } catch (CommonDataStoreException | RuntimeException e) {
                LOGGER.logException(e, "Certificate revocation check of ", check.getServer(), " servers failed");
            }
        }
        return true;
    }
}
