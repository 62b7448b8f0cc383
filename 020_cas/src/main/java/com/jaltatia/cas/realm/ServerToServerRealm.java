/*
 * Tomcat realm for calls between cluster members: the caller sends a fixed prefix followed by its
 * fully qualified domain name as username and a token as credential. The token is hashed and
 * compared with the authentication token stored for that name in the cluster store. Cluster
 * servers are held in an atomically swapped snapshot, loaded once in the constructor, refreshed on
 * a single background thread at a fixed interval, and reloaded on demand when a login misses.
 * Matching servers get the SERVERTOSERVER and SERVER roles.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.security.util.SecurityServiceUtil;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.Principal;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * A realm for authenticating requests between servers.
 * <p>
 * Will authenticate requests from one server to another provided that:
 * <p>
 * -- the requesting server is already in the cluster table, and
 * -- the credential provided for authentication with the requesting server matches what is in the cluster table.
 */
public class ServerToServerRealm extends RealmBase {
    private static final Log LOGGER = LogFactory.getLog(ServerToServerRealm.class);
    /**
     * Milliseconds; with no property set the snapshot is refreshed every 120000 ms, two minutes.
     */
    private static final long CLUSTER_AUTH_CACHE_TIMEOUT =
            Long.getLong("com.jaltatia.cas.ServerToServerRealm.cacheTTL", 120000);

    private static final String REALM_NAME = "CASServerToServer";
    private final ClusterStore clusterStore;
    /**
     * Replaced as a whole by the refresh thread and read by request threads; null until the first
     * successful load.
     */
    private final AtomicReference<Set<ClusterServer>> cachedClusterServers;
    private final ScheduledExecutorService executor;

    static {
        // Runs once at class load, before any instance reads the cluster store.
        SecurityServiceUtil.setSecuritySystemProperties();
    }

    public ServerToServerRealm() {
        // Set before cacheServers runs below, since it reads clusterStore.
        this.clusterStore = new ClusterStore();
        this.cachedClusterServers = new AtomicReference<>();
        this.executor = new ScheduledThreadPoolExecutor(1);

        // Refresh the authentication cache
        cacheServers();
        // The first scheduled run comes one interval after the synchronous load above; a failed
        // load leaves the snapshot null until a later refresh or a login miss.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                cacheServers();
            }
        }, CLUSTER_AUTH_CACHE_TIMEOUT, CLUSTER_AUTH_CACHE_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    protected String getName() {
        return REALM_NAME;
    }

    @Override
    protected void destroyInternal() throws LifecycleException {
        // Stops the refresh thread so it does not outlive the realm.
        executor.shutdownNow();
        super.destroyInternal();
    }

    @Override
    protected String getPassword(final String username) {
        return null;
    }

    @Override
    protected Principal getPrincipal(final String username) {
        // username is either a bare FQDN, as passed from authenticateAgainstCache, or a prefixed
        // name.
        Set<ClusterServer> clusterServers = getCachedClusterServers();
        boolean isFromServer = clusterServers != null && clusterServers.stream()
                .anyMatch(c -> c.getServerFqdn().equals(username));
        // A bare name must match a cached server, while any prefixed name yields a principal here
        // without a cache lookup.
        if (!isFromServer && !isServerToServerUser(username)) {
            LOGGER.debug("Returning null as not server to server");
            return null;
        } else {
            LOGGER.debug("Returning principal with server to server roles");
            // Both roles are fixed; the matched server's type or id does not change them.
            return new GenericPrincipal(username, null, Arrays.asList("SERVERTOSERVER", "SERVER"));
        }
    }

    /**
     * This method will authenticate the (server-to-server) user username with the credentials provided using the fully
     * qualified domain name and authentication token taken from the {@link ClusterServer} table.
     *
     * @param username The username of the server trying to authenticate.
     * @param credentials The authentication token for the server trying to authenticate.
     * @return The {@link Principal} that was retrieved from the {@link #getPrincipal(String)} method if the user is
     * authenticated the credentials matched. Otherwise, returns null.
     */
    @Override
    public Principal authenticate(String username, String credentials) {
        LOGGER.debug("Authenticating for server to server role");
        // Names without the prefix, including null, are refused before any cache work.
        if (!isServerToServerUser(username)) {
            return null;
        }

        // Strip off the server-to-server prefix to get the fully qualified domain name of the requesting server
        String serverName = username.substring(Constants.SERVER_TO_SERVER_AUTH.length());

        // Attempt to authenticate the requesting server from the cache. If authentication fails, refresh the
        // cache and authenticate again if the cluster table has been updated
        Principal principal = authenticateAgainstCache(serverName, credentials);
        if (principal == null) {
            // A miss forces one store read and a second attempt, which admits a server added since
            // the last refresh at once; every failed attempt costs a store read.
            cacheServers();
            principal = authenticateAgainstCache(serverName, credentials);
        }

        return principal;
    }

    /**
     * Determine if the user issuing the request is a server-to-server user. For the username to be valid,
     * it must start with the text indicating that it is a server-to-server user.
     *
     * @param username The username of the user on whose behalf the request was created
     * @return true if the user is a server-to-server user; false, if not
     */
    protected static boolean isServerToServerUser(String username) {
        return ((username != null) && username.startsWith(Constants.SERVER_TO_SERVER_AUTH));
    }

    /*-------------------------------------------------[ Helper methods ]---------------------------------------------------*/
    /*
     * Looks at the cache (cachedClusterServers) to see if anything matches the username/credentials combination
     * If so, authentication is successful and returns the principal for the matching server.
     * Otherwise authentication returns null.
     */
    private Principal authenticateAgainstCache(String serverName, String credentials) {
        LOGGER.debug("Authenticating " + serverName + " against cache");
        Set<ClusterServer> clusterServers = getCachedClusterServers();
        // Null only if no load has succeeded yet.
        if (clusterServers == null) {
            LOGGER.debug("Could not authenticate " + serverName + "; could not get cached servers.");
            return null;
        }
        for (ClusterServer clusterServer : clusterServers) {
            // The loop keeps going after a token mismatch, so several entries with the same FQDN
            // are each tried.
            if (clusterServer.getServerFqdn().equals(serverName)) {
                LOGGER.debug("Found matching entry for " + serverName + " as server ID "
                        + clusterServer.getServerId() + " of type: " + clusterServer.getServerType());
                // Only the hashed credential is compared, so the store holds tokens in their
                // hashed form.
                if (clusterServer.getAuthenticationToken().equals(CommonUtils.getHash(credentials))) {
                    LOGGER.debug("Authenticated " + serverName + " as server ID "
                            + clusterServer.getServerId() + " of type: " + clusterServer.getServerType());
                    // Passes the bare FQDN, which getPrincipal accepts because it matches a cached
                    // server.
                    return getPrincipal(serverName);
                } else {
                    LOGGER.debug("Entry not used to authenticate " + serverName + "; mismatched credentials");
                }
            }
        }
        LOGGER.debug("Could not authenticate " + serverName + "; no matching entry.");
        return null;
    }

    // Cache all servers in the cluster
    private void cacheServers() {
        try {
            // On success the whole snapshot is replaced, so servers removed from the store drop
            // out at once.
            setCachedClusterServers(clusterStore.getAllClusterServers());
        } catch (CommonDataStoreException | RuntimeException e) {
            LOGGER.error("Error retrieving cluster table ", e);
        }
    }

    private void setCachedClusterServers(Set<ClusterServer> retrievedClusterServers) {
        cachedClusterServers.set(retrievedClusterServers);
    }

    private Set<ClusterServer> getCachedClusterServers() {
        return cachedClusterServers.get();
    }
}
