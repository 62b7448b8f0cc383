/*
 * Round-trips one server's certificate revocation record through the store returned by
 * CertRevocationStoreHolder, then changes and restores the single revocation configuration row.
 * The record is saved, its block status is overwritten and then cleared, and it is deleted in a
 * finally block, so a failed assertion leaves no row keyed by the random server name. The
 * configuration row is put back to the value read before the change, also in a finally block,
 * because every run shares that row.
 */
package com.jaltatia.cas.certrevocation.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.EnumSet;
import java.util.UUID;

import org.junit.Test;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.common.CertRevocationServerCommunicationStatus;
import com.jaltatia.cas.common.CertificateRevocationConfigMethod;
import com.jaltatia.cas.common.CertificateRevocationConfigValidation;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.dto.RevocationCertificateAndCrlDetailsDto;

/** Certificate-revocation status and configuration in the real Cassandra. */
public class CertificateRevocationStoreTest
{
    @Test
    public void storesServerStatusBlockStatusAndConfiguration() throws Exception
    {
        CertificateRevocationStore store = CertRevocationStoreHolder.getCertificateRevocationStore();
        // The random suffix keeps separate runs from colliding, since the record is looked up by
        // server and FQDN.
        String server = "ldap-" + UUID.randomUUID();
        String fqdn = "ldap.example.test";

        RevocationCertificateAndCrlDetailsDto crl = new RevocationCertificateAndCrlDetailsDto();
        crl.setCertificateSubject("CN=ldap.example.test");
        crl.setCertificateSerialNumber("1f");
        crl.setCrlDistributionPoint("http://crl.example.test/ca.crl");
        crl.setCrlNextUpdate(1_900_000_000_000L);
        CertificateRevocationServerDto status = new CertificateRevocationServerDto();
        status.setServer(server);
        status.setServerFqdn(fqdn);
        status.setCertNotValid(true);
        // Two flags in the set check that the whole EnumSet is stored and read back, not just a
        // single value.
        status.setCertStatus(EnumSet.of(ServerCertificateRevocationStatus.REVOKED, ServerCertificateRevocationStatus.NETWORK_ERROR));
        status.setCertMinimumCRLNextUpdate(1_900_000_000_000L);
        status.setServerCertCRLDet(Collections.singletonList(crl));
        // The record is saved as TO_BE_BLOCKED, but the read below must show BLOCKED, which proves
        // that updateServerExternalBlockStatus overwrites the saved value.
        status.setServerCommStatus(CertRevocationServerCommunicationStatus.TO_BE_BLOCKED);
        try
        {
            store.saveServerRevocationDet(status);
            store.updateServerExternalBlockStatus(server, fqdn, CertRevocationServerCommunicationStatus.BLOCKED);

            CertificateRevocationServerDto read = store.getByServerAndServerFqdn(server, fqdn);
            assertTrue(read.isCertNotValid());
            assertEquals(status.getCertStatus(), read.getCertStatus());
            assertEquals(1_900_000_000_000L, read.getCertMinimumCRLNextUpdate());
            assertEquals("http://crl.example.test/ca.crl", read.getServerCertCRLDet().get(0).getCrlDistributionPoint());
            assertEquals(CertRevocationServerCommunicationStatus.BLOCKED, read.getServerCommStatus());
            // getByServer lists the records for every FQDN of the server, so a size of exactly one
            // shows that the save and the update did not create a second row.
            assertEquals(1, store.getByServer(server).size());

            // Unblocking writes no status: the block mark is removed.
            store.updateServerExternalBlockStatus(server, fqdn, null);
            assertNull(store.getByServerAndServerFqdn(server, fqdn).getServerCommStatus());
        }
        finally
        {
            store.deleteByServerAndServerFqdn(server, fqdn);
        }
        // After the delete, the lookup returns null rather than an empty record.
        assertNull(store.getByServerAndServerFqdn(server, fqdn));

        // The configuration row is seeded by the upgrade steps; an update changes validation and method.
        CertificateRevocationConfigurationDto seeded = store.getCertificateRevocationConfig();
        // The seeded method must be ONLY_END_ENTITY. The changed DTO keeps that method, switches
        // only the validation and leaves the type unset, yet the type must read back equal to the
        // seeded one.
        assertEquals(CertificateRevocationConfigMethod.ONLY_END_ENTITY.toString(), seeded.getMethod());
        CertificateRevocationConfigurationDto changed = new CertificateRevocationConfigurationDto();
        changed.setValidation(CertificateRevocationConfigValidation.BEST_EFFORT.toString());
        changed.setMethod(seeded.getMethod());
        try
        {
            store.updateCertificateRevocationConfig(changed);
            CertificateRevocationConfigurationDto read = store.getCertificateRevocationConfig();
            assertEquals(CertificateRevocationConfigValidation.BEST_EFFORT.toString(), read.getValidation());
            assertEquals(seeded.getType(), read.getType());
        }
        finally
        {
            // Writing the seeded DTO back restores the shared row for later tests, even when an
            // assertion above failed.
            store.updateCertificateRevocationConfig(seeded);
        }
    }
}
