/*
 * Checks two realms that grant the SERVERTOSERVER role. The first test writes a permanent server
 * entry holding the hash of a random token through ClusterStore, then authenticates against
 * ServerToServerRealm, and removes the entry in finally so a failed assertion leaves no node
 * behind. The second test configures a ContentManagerRealm with a digest credential handler and a
 * fixed password, and tries the subscriber name with the right password and with a wrong one.
 */
package com.jaltatia.cas.realm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.Constants;

import java.security.Principal;
import java.util.UUID;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.MessageDigestCredentialHandler;
import org.apache.juli.logging.LogFactory;
import org.junit.Test;

/**
 * A node registered in the Cassandra cluster table (as CasInitServlet registers the console) is
 * accepted by the server-to-server realm with its token, and only with it.
 */
public class ServerToServerRealmTest {

    @Test
    public void registeredNodeAuthenticatesWithItsToken() throws Exception {
        // A random suffix makes the id and FQDN unique for each run, so an entry left over from an
        // earlier run cannot collide with this one.
        String id = "h4-s2s-" + UUID.randomUUID();
        String fqdn = id + ".node.test";
        String token = UUID.randomUUID().toString();
        // The appliance always starts Tomcat with these (encrypted) store passwords; the realm
        // decrypts them when it loads.
        for (String key : new String[] { "javax.net.ssl.trustStorePassword", "javax.net.ssl.keyStorePassword",
                "com.jaltatia.aem.serverAuth.keyStorePassword" }) {
            // Set only when absent, so values already given to the JVM are kept.
            if (System.getProperty(key) == null) {
                System.setProperty(key, "changeit");
            }
        }
        ClusterStore store = new ClusterStore();
        // The store holds only the hash of the token, while the realm is handed the plain token
        // and must match it against that hash.
        store.registerServerPermanentEntry(new ClusterServer(id, "OAMP", "127.0.0.1", fqdn, CommonUtils.getHash(token), "3"));
        try {
            ServerToServerRealm realm = new ServerToServerRealm();
            Principal p = realm.authenticate(Constants.SERVER_TO_SERVER_AUTH + fqdn, token);
            assertNotNull(p);
            assertTrue(((GenericPrincipal) p).hasRole("SERVERTOSERVER"));
            // A wrong token for the same prefixed name is rejected.
            assertNull(realm.authenticate(Constants.SERVER_TO_SERVER_AUTH + fqdn, "not-the-token"));
            // The right token is also rejected when the user name lacks the SERVER_TO_SERVER_AUTH
            // prefix.
            assertNull(realm.authenticate(fqdn, token));
        } finally {
            store.unregisterServer(id);
        }
    }

    @Test
    public void contentManagerSubscriberAuthenticatesOnlyWithItsPassword() {
        // The anonymous subclass's initializer fills containerLog, which the realm would otherwise
        // get from the container at start.
        ContentManagerRealm realm = new ContentManagerRealm() {
            { containerLog = LogFactory.getLog(ContentManagerRealm.class); } // the container's log, as at start
        };
        realm.setCredentialHandler(new MessageDigestCredentialHandler());
        realm.setPassword("cm-secret");
        assertTrue(((GenericPrincipal) realm.authenticate("CMNotificationSubscriber", "cm-secret")).hasRole("SERVERTOSERVER"));
        // Any other password for the subscriber name yields null.
        assertNull(realm.authenticate("CMNotificationSubscriber", "any-password"));
    }
}
