/*
 * Hands out one shared revocation store, built on first request through nested holder classes
 * whose static fields the JVM initializes lazily and only once.
 */
package com.jaltatia.cas.certrevocation.dao;

import com.jaltatia.cas.stores.cassandra.SessionFactory;

public class CertRevocationStoreHolder {

    private CertRevocationStoreHolder() {

    }

    private static final class CertificateRevocationStoreInit {
        /**
         * Reading this field first creates the session factory built with "CAS_Common_Data".
         */
        private static final CertificateRevocationStore INSTANCE = new CertificateRevocationStoreImpl(CasSessionFactoryInit.INSTANCE);
    }

    private static final class CasSessionFactoryInit {
        private static final SessionFactory INSTANCE = new SessionFactory("CAS_Common_Data");
    }

    public static CertificateRevocationStore getCertificateRevocationStore() {
        return CertificateRevocationStoreInit.INSTANCE;
    }

}
