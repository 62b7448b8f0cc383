/*
 * Gives static access to the certificate expiry days, passing every read and write to one
 * ConfigurationStore that is created on first use.
 */
package com.jaltatia.cas.datastore;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The number of days before expiry at which certificates are reported as about to expire. It is
 * the same stored value that {@link ConfigurationStore#getCertificateExpiratioinDays()} reads.
 */
public class CertificateExpirationStore {

    /**
     * The nested holder is initialised only when a method first touches STORE, so the store and
     * its session factory are built once and lazily, and class initialisation guards concurrent
     * first calls.
     */
    private static final class Holder {
        private static final ConfigurationStore STORE = new ConfigurationStore();
    }

    public static int getCertificateExpirationDays() throws CommonDataStoreException {
        // Gives 60 when the stored value is unset or blank.
        return Holder.STORE.getCertificateExpiratioinDays();
    }

    public static void saveCertificateExpiratioinDays(int days) throws CommonDataStoreException {
        Holder.STORE.saveCertificateExpiratioinDays(days);
    }
}
