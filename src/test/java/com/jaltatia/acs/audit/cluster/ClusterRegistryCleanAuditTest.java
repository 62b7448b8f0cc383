/*
 * Registers three entries: this server's id and a stale id on the local address, and one id on
 * another address. It runs the audit once with the local address and checks that only the stale
 * entry is gone.
 */
package com.jaltatia.acs.audit.cluster;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;

/**
 * The cluster registry clean audit removes the stale registry entries of this node's address and
 * keeps this server's own entries and every entry of other addresses.
 */
public class ClusterRegistryCleanAuditTest {

	/**
	 * Passed to the audit as this node's address; the first two entries below use it.
	 */
	private static final String LOCAL_IP = "192.0.2.77";

	@Test
	public void removesStaleEntriesOfTheLocalAddressOnly() throws Exception {
		ClusterStore store = new ClusterStore();
		// nanoTime keeps these ids from colliding with entries left by earlier runs.
		String stale = "stale-" + System.nanoTime();
		String otherNode = "other-" + System.nanoTime();
		store.registerServerPermanentEntry(new ClusterServer(ACSConstants.SERVER_UUID, "ACS", LOCAL_IP, "acs.local", "t", "1"));
		store.registerServerPermanentEntry(new ClusterServer(stale, "ACS_NOTIFICATION", LOCAL_IP, "acs.local", "t", "1"));
		store.registerServerPermanentEntry(new ClusterServer(otherNode, "ACS", "192.0.2.78", "other.local", "t", "1"));

		new ClusterRegistryCleanAudit("cluster registry clean", new AuditManager(), store, LOCAL_IP).runAudit();

		assertFalse(store.isServerRegistered(stale));
		assertTrue(store.isServerRegistered(ACSConstants.SERVER_UUID));
		assertTrue(store.isServerRegistered(otherNode));
		// Removes the other-address entry that this test added.
		store.unregisterServer(otherNode);
	}
}
