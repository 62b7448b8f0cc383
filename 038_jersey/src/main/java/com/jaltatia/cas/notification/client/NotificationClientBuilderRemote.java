/*
 * Builds a NotificationClient that delivers each notification to this node's receiver and then
 * posts it over HTTP to every other live node of the same server type. build checks that a
 * receiver was given and derives the HTTP factory from the URL's host, the token and a hostname
 * verifier. It falls back to a new ClusterStore when none was set. The client hands remote
 * delivery to a fixed pool of four sender threads with a bounded queue, so callers never wait on
 * the network. Each delivery looks this node up in the registry, lists the live servers of its
 * type and posts the message to each one's notification resource.
 */
package com.jaltatia.cas.notification.client;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import org.glassfish.jersey.server.ResourceConfig;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.notification.cluster.http.HTTPNotificationPerfPegs;
import com.jaltatia.cas.notification.cluster.http.HTTPNotificationReceiver;
import com.jaltatia.cas.notification.cluster.http.NotificationMessage;
import com.jaltatia.cas.notification.cluster.http.NotificationResource;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.servercommunication.ServerCommunicationFactory;
import com.jaltatia.cas.servercommunication.http.HTTPServerCommunicationFactory;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Builds the {@link NotificationClient} of this node. The notification URL is this node's own
 * notification base (scheme, port and application path, e.g. https://node:8447/acs); the other
 * nodes are reached at the same URL with their host, found as the live servers of this node's type
 * in the cluster registry.
 */
public final class NotificationClientBuilderRemote {

    private static final Logger LOGGER = LoggerManager.getLogger(NotificationClientBuilderRemote.class.getName());

    /**
     * Finds this node in the cluster registry and goes into every message. Delivery skips the live
     * server with this id.
     */
    private final String serverUuid;
    /**
     * Parsed in build. Its scheme, port and path are reused for every other node's URI.
     */
    private final String notificationUrl;
    private String authenticationToken;
    private HTTPNotificationReceiver receiver;
    private HTTPNotificationPerfPegs perfPegs;
    private ConfigurationStore configurationStore;
    private ClusterStore clusterStore;

    private NotificationClientBuilderRemote(String serverUuid, String notificationUrl) {
        this.serverUuid = serverUuid;
        this.notificationUrl = notificationUrl;
    }

    public static NotificationClientBuilderRemote builder(String serverUuid, String notificationUrl) {
        return new NotificationClientBuilderRemote(serverUuid, notificationUrl);
    }

    public NotificationClientBuilderRemote authenticationToken(String token) {
        this.authenticationToken = token;
        return this;
    }

    public NotificationClientBuilderRemote httpNotificationReceiver(HTTPNotificationReceiver notificationReceiver) {
        this.receiver = notificationReceiver;
        return this;
    }

    public NotificationClientBuilderRemote httpNotificationPerfPegs(HTTPNotificationPerfPegs pegs) {
        this.perfPegs = pegs;
        return this;
    }

    public NotificationClientBuilderRemote configurationStore(ConfigurationStore store) {
        this.configurationStore = store;
        return this;
    }

    /** The cluster registry to find the other nodes in (default: a new {@link ClusterStore}). */
    public NotificationClientBuilderRemote clusterStore(ClusterStore store) {
        this.clusterStore = store;
        return this;
    }

    public NotificationClient build() {
        if (receiver == null) {
            throw new IllegalStateException("A notification client needs a receiver");
        }
        // URI.create throws IllegalArgumentException on a malformed URL, so a bad URL fails at
        // build time.
        URI base = URI.create(notificationUrl);
        // Without a configuration store, the JDK's default HTTPS hostname verifier is used.
        HostnameVerifier verifier = configurationStore != null ? configurationStore.getHostnameVerifier()
                : javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
        // Built once per client with this node's own host and shared by all sender threads.
        ServerCommunicationFactory factory = new HTTPServerCommunicationFactory(base.getHost(), authenticationToken, verifier, true);
        return new RemoteNotificationClient(serverUuid, base, receiver, perfPegs,
                clusterStore != null ? clusterStore : new ClusterStore(), factory);
    }

    /** Delivers locally at once and to the other nodes from a small pool of sender threads. */
    static final class RemoteNotificationClient implements NotificationClient {

        private final String serverUuid;
        private final URI base;
        private final HTTPNotificationReceiver receiver;
        private final HTTPNotificationPerfPegs perfPegs;
        private final ClusterStore clusterStore;
        private final ServerCommunicationFactory factory;
        /**
         * Core equals max, so exactly four threads run, and the 60 s keep-alive does not apply
         * since core threads do not time out by default. At most 10,000 tasks wait. A task refused
         * because the queue is full is dropped after a warning, so that notification reaches only
         * this node.
         */
        private final ExecutorService senders = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(10000), new CasThreadFactory("Cluster notification sender"),
                (task, pool) -> LOGGER.logBuilderWarn("Cluster notification queue is full, a notification stays local"));

        RemoteNotificationClient(String serverUuid, URI base, HTTPNotificationReceiver receiver,
                HTTPNotificationPerfPegs perfPegs, ClusterStore clusterStore, ServerCommunicationFactory factory) {
            this.serverUuid = serverUuid;
            this.base = base;
            this.receiver = receiver;
            this.perfPegs = perfPegs;
            this.clusterStore = clusterStore;
            this.factory = factory;
        }

        @Override
        public void sendNotification(String notificationIdentifier, Map<String, String> contents, Map<String, String> commands) {
            // Local delivery runs on the caller's thread before anything is queued, with null maps
            // replaced by empty ones.
            receiver.sendNotification(notificationIdentifier, contents == null ? Collections.emptyMap() : contents,
                    commands == null ? Collections.emptyMap() : commands);
            // The message gets the maps as passed, nulls included.
            NotificationMessage message = new NotificationMessage(notificationIdentifier, serverUuid, contents, commands);
            // Queued rather than sent here, so a slow or unreachable node never delays the caller.
            senders.execute(() -> sendToOtherNodes(message));
        }

        private void sendToOtherNodes(NotificationMessage message) {
            Set<ClusterServer> nodes;
            try {
                // The registry is read on every send, so nodes that joined or left are seen
                // without rebuilding the client.
                ClusterServer self = clusterStore.getClusterServer(serverUuid);
                // An unregistered node has no server type to look up its peers by.
                if (self == null) {
                    LOGGER.logBuilderFine("This node is not registered, notification ", message.getNotificationIdentifier(),
                            " stays local");
                    return;
                }
                nodes = clusterStore.getLiveServers(self.getServerType());
            } catch (CommonDataStoreException e) {
                LOGGER.logException(e, "Cannot read the cluster nodes for notification ", message.getNotificationIdentifier());
                return;
            }
            for (ClusterServer node : nodes) {
                // Skips this node if the live set lists it, since it already got the notification
                // locally.
                if (node.getServerId().equals(serverUuid)) {
                    continue;
                }
                // The FQDN is preferred, and the IP address is used when no FQDN is registered.
                String host = node.getServerFqdn() != null ? node.getServerFqdn() : node.getServerIpAddress();
                String uri = base.getScheme() + "://" + host + (base.getPort() > 0 ? ":" + base.getPort() : "")
                        + (base.getPath() == null ? "" : base.getPath()) + "/" + NotificationResource.PATH;
                try {
                    // Each node gets its own post. A ServerCommunicationException for one node is
                    // logged and counted, and the loop goes on to the rest.
                    factory.getPoster(uri, NotificationMessage.class, String.class).post(message);
                    // Pegs are optional, and without them no counts are kept.
                    if (perfPegs != null) {
                        perfPegs.pegNotificationSent();
                    }
                } catch (ServerCommunicationException e) {
                    LOGGER.logBuilderWarn("Notification ", message.getNotificationIdentifier(), " not delivered to ", uri,
                            ": ", e.getMessage());
                    if (perfPegs != null) {
                        perfPegs.pegNotificationSendFailed();
                    }
                }
            }
        }

        @Override
        public void registerWithApplication(ResourceConfig application) {
            // Registers a new resource built with the same receiver and pegs that local delivery
            // uses.
            application.register(new NotificationResource(receiver, perfPegs));
        }
    }
}
