/*
 * Exercises ClusterStore's registry, liveness entries, singleton tokens and per-node interface
 * status against Cassandra. Every server id, type, service and interface key carries a
 * per-instance UUID, so rows from different runs never clash. Each test unregisters what it
 * created in a finally block. The second test depends on real time-to-live expiry, and the third
 * writes raw CQL with an explicit write timestamp to check how registration behaves against a row
 * stamped later than now.
 */
package com.jaltatia.cas.cluster.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;

/** The cluster registry in the real Cassandra (127.0.0.1:9042, schema applied on first connect). */
public class ClusterStoreTest
{
    private final String run = UUID.randomUUID().toString();

    /**
     * The caller supplies the name, type and address; the host name is derived from the name, and
     * each call creates a new authentication token.
     */
    private ClusterServer server(String name, String type, String ip)
    {
        return new ClusterServer(name + "-" + run, type, ip, name + ".example.test", ClusterStore.generateAuthenticationToken(), "1.0");
    }

    @Test
    public void registersNodesListsLiveAndAllAndHoldsTokenAndInterfaceStatus() throws Exception
    {
        ClusterStore store = new ClusterStore();
        String type = "TEST-" + run;
        ClusterServer live = server("live", type, "192.0.2.1");
        ClusterServer dead = server("dead", type, "192.0.2.2");
        try
        {
            // A live entry with a TTL of 60 makes a server both registered and live, while a
            // permanent entry alone makes the other server registered but not live.
            store.registerServerLiveEntry(live, 60);
            store.registerServerPermanentEntry(dead);

            assertEquals(Collections.singleton(live), store.getLiveServers(type));
            assertEquals(new HashSet<>(Arrays.asList(live, dead)), store.getClusterServers(type));
            // Dead servers are the ones registered without a live entry, so only the permanently
            // registered server appears here.
            assertEquals(Collections.singleton(dead), store.getDeadServers(type));
            assertTrue(store.getAllClusterServers().containsAll(Arrays.asList(live, dead)));
            assertEquals(live, store.getClusterServer(live.getServerId()));

            String service = "service-" + run;
            assertNull(store.getSingletonToken(service));
            store.claimSingletonToken(service, live.getServerId(), 60);
            store.claimSingletonToken(service, live.getServerId(), 60);   // renewal by the holder
            assertEquals(live.getServerId(), store.getSingletonToken(service));
            // A claim by a different server replaces the current holder, as the next assertion
            // shows, so claimSingletonToken does not refuse a token that is already held.
            store.claimSingletonToken(service, dead.getServerId(), 60);
            assertEquals(dead.getServerId(), store.getSingletonToken(service));

            // The run suffix makes the key unique, and a key that was never set reads as false.
            String ip = live.getServerIpAddress() + "-" + run;
            assertFalse(store.getApplicationInterfaceById(ip));
            store.setAppInterfaceStatusForNode(ip, true, 60);
            store.setAppInterfaceDescriptionForNode(ip, "Disk Full");
            assertTrue(store.getApplicationInterfaceById(ip));
            assertEquals("Disk Full", store.getAppInterfaceStatusDescriptionById(ip));
            // Setting the status to false afterwards overwrites the earlier true.
            store.setAppInterfaceStatusForNode(ip, false, 60);
            assertFalse(store.getApplicationInterfaceById(ip));
        }
        finally
        {
            store.unregisterServer(live.getServerId());
            store.unregisterServer(dead.getServerId());
        }
        // Unregistering both servers removes them from the listing for the type.
        assertTrue(store.getClusterServers(type).isEmpty());
    }

    @Test
    public void liveEntryAndTokenExpireWhileRegistryEntryStays() throws Exception
    {
        ClusterStore store = new ClusterStore();
        ClusterServer server = server("expiring", "TEST-" + run, "192.0.2.3");
        String service = "expiring-" + run;
        try
        {
            // Both entries get a TTL of one second, and the 2.5 s sleep leaves a margin for
            // Cassandra to expire them.
            store.registerServerLiveEntry(server, 1);
            store.claimSingletonToken(service, server.getServerId(), 1);
            assertTrue(store.isServerLive(server.getServerId()));
            Thread.sleep(2500);
            assertFalse(store.isServerLive(server.getServerId()));
            // Only the live entry expires; the registry entry written alongside it remains until
            // unregisterServer is called.
            assertTrue(store.isServerRegistered(server.getServerId()));
            assertNull(store.getSingletonToken(service));
        }
        finally
        {
            store.unregisterServer(server.getServerId());
        }
    }

    @Test
    public void registrationWinsOverAStoredRowStampedInTheFuture() throws Exception
    {
        ClusterStore store = new ClusterStore();
        ClusterServer old = server("skewed", "TEST-" + run, "192.0.2.4");
        // Cassandra write timestamps are in microseconds, so milliseconds one hour ahead are
        // multiplied by 1000. A write stamped now would lose against this row.
        long future = (System.currentTimeMillis() + 3_600_000L) * 1000;
        store.getSessionFactory().getSession().execute(new com.datastax.driver.core.SimpleStatement(
                "INSERT INTO ClusterAdmin.cluster_registry (entryType, serverID, serverType, serverIPAddress, version) VALUES (?, ?, ?, ?, ?) USING TIMESTAMP ?",
                "registry", old.getServerId(), old.getServerType(), old.getServerIpAddress(), "0.9", future));
        try
        {
            // Registration must still win, so the server read back must equal the object just
            // registered, even though the stored row carries a later timestamp.
            store.registerServerLiveEntry(old, 0);
            assertEquals(old, store.getClusterServer(old.getServerId()));
        }
        finally
        {
            // A delete stamped now would lose against the future-stamped row.
            store.getSessionFactory().getSession().execute(new com.datastax.driver.core.SimpleStatement(
                    "DELETE FROM ClusterAdmin.cluster_registry USING TIMESTAMP ? WHERE entryType = 'registry' AND serverID = ?", future + 1000, old.getServerId()));
        }
        // A null here confirms that the timestamped delete removed the row.
        assertNull(store.getClusterServer(old.getServerId()));
    }
}
