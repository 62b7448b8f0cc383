/*
 * Registers two live nodes of a fresh node type in the ClusterStore, builds a NotificationClient
 * for one of them and sends one notification. The other node is an HttpsServer on the loopback
 * address whose handler queues the request body and the Authorization header. The sending node's
 * own receiver is a lambda that collects notification IDs. The JVM trust store properties point at
 * the same key store the HTTPS server uses. The finally block puts back the saved values,
 * unregisters both nodes and stops the server.
 */
package com.jaltatia.cas.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A notification raised on one node reaches this node's receiver at once and every other live
 * node of the same type (found in the cluster registry in Cassandra) over HTTPS.
 */
public class NotificationClientTest {

    @Test
    public void notificationReachesLocalReceiverAndTheOtherLiveNodes() throws Exception {
        // Copied to a file because the javax.net.ssl.trustStore property takes a file path, not a
        // classpath resource.
        File keyStoreFile = File.createTempFile("node", ".jks");
        try (InputStream in = getClass().getResourceAsStream("/servercommunication/node.jks")) {
            Files.copy(in, keyStoreFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = Files.newInputStream(keyStoreFile.toPath())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Only key managers are given, so this context lets the server present the key store's key
        // to clients.
        sslContext.init(kmf.getKeyManagers(), null, null);

        // the other node: its notification endpoint
        LinkedBlockingQueue<String> arrived = new LinkedBlockingQueue<>();
        // Port 0 picks a free port, which is read back through getAddress() when the client URL is
        // built.
        HttpsServer peer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        peer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        peer.createContext("/acs/notification", exchange -> {
            // The body and the Authorization header are joined with | so that one string carries
            // both for the check below.
            arrived.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "|"
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            // -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        peer.start();

        String savedTrust = System.getProperty("javax.net.ssl.trustStore");
        String savedTrustPassword = System.getProperty("javax.net.ssl.trustStorePassword");
        // The client side trusts the very key store the server presents.
        System.setProperty("javax.net.ssl.trustStore", keyStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        // A random type keeps other live nodes in the registry out of this test.
        String type = "NOTIFY-" + UUID.randomUUID();
        ClusterStore clusterStore = new ClusterStore();
        ClusterServer self = new ClusterServer("self-" + type, type, "192.0.2.10", "self.example.test",
                ClusterStore.generateAuthenticationToken(), "1.0");
        ClusterServer other = new ClusterServer("other-" + type, type, "127.0.0.1", "127.0.0.1",
                ClusterStore.generateAuthenticationToken(), "1.0");
        try {
            clusterStore.registerServerLiveEntry(self, 60);
            clusterStore.registerServerLiveEntry(other, 60);
            List<String> local = new CopyOnWriteArrayList<>();
            NotificationClient client = NotificationClientBuilderRemote
                    .builder(self.getServerId(), "https://127.0.0.1:" + peer.getAddress().getPort() + "/acs")
                    .authenticationToken("token-1")
                    .httpNotificationReceiver((id, contents, commands) -> local.add(id))
                    .clusterStore(clusterStore)
                    .build();

            client.sendNotification("contacts/alice", Collections.singletonMap("reason", "edit"), null);

            // Checked at once: the local receiver has been called by the time sendNotification
            // returns.
            assertEquals(Collections.singletonList("contacts/alice"), local);
            // The remote delivery is awaited for up to 20 seconds; null means it never arrived.
            String delivered = arrived.poll(20, TimeUnit.SECONDS);
            // The body must carry the notification ID and this node's server ID as JSON fields,
            // and the header must use Basic authentication. The message argument shows what
            // actually arrived.
            assertTrue(delivered, delivered != null && delivered.contains("\"notificationIdentifier\":\"contacts/alice\"")
                    && delivered.contains("\"sourceServerId\":\"" + self.getServerId() + "\"")
                    && delivered.contains("|Basic "));
        } finally {
            clusterStore.unregisterServer(self.getServerId());
            clusterStore.unregisterServer(other.getServerId());
            peer.stop(0);
            // Restored even when the test fails, so other tests in the same JVM see the original
            // trust settings.
            restore("javax.net.ssl.trustStore", savedTrust);
            restore("javax.net.ssl.trustStorePassword", savedTrustPassword);
            keyStoreFile.delete();
        }
    }

    private static void restore(String key, String value) {
        // System.setProperty throws NullPointerException for a null value, so an absent property
        // is cleared instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
