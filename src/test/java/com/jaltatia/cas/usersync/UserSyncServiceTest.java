/*
 * Runs UserSyncService end to end against the local LDAP directory and the SMGR data in
 * PostgreSQL, then checks the Cassandra caches it fills. configure runs once to point the service
 * at the test directory and reset its attribute mappings. The first test adds a user, stages
 * another, syncs, then deletes the added user and syncs again. The second test drives the sync
 * over REST through Jersey on Tomcat, stopping it and then starting a run and waiting for it to
 * finish.
 */
package com.jaltatia.cas.usersync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.LdapContext;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.UserSyncStatus;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.oamp.server.services.LdapConfig;
import com.jaltatia.cas.phonenumber.dao.common.PhoneNumberType;
import com.jaltatia.cas.phonenumber.dao.common.SourceDataKey;
import com.jaltatia.cas.phonenumber.dao.impl.PhoneNumberStoreImpl;
import com.jaltatia.cas.usersync.ws.resource.UserSyncResource;

/**
 * A full user sync from the local slapd (ldap/start.sh) and the SMGR data in the local
 * PostgreSQL (postgres/start.sh) into the Cassandra caches, and its REST trigger and stop.
 */
public class UserSyncServiceTest {

    /**
     * The nanoTime in base 36 makes the user's uid, DN and mail unique per run, so a user left
     * over from an earlier run cannot satisfy the checks.
     */
    private static final String DAN_UID = "dan" + Long.toString(System.nanoTime(), 36);
    private static final String DAN = "uid=" + DAN_UID + ",ou=people,dc=acs,dc=test";
    private static final String DAN_MAIL = DAN_UID + "@acs.test";
    private static ConfigurationStore store;
    private static DirectoryService ldap;

    @BeforeClass
    public static void configure() throws Exception {
        ServerConfigParams config = LdapTestDirectory.configure();
        ldap = new DirectoryService(config.getDirectoryConfig());
        store = StoresHolder.getConfigurationStore();
        // the mappings as the console's LDAP screen stores them: a copy of the directory type's template
        store.getLdapAttrMappingStore().deleteAllAttributes(LdapTestDirectory.SERVER_ID);
        new LdapConfig(store).updateAttributeMappingsIfNotExist(config);
    }

    /**
     * Each call builds a new service for "ACS" with the LDAP and SMGR start and end event codes.
     */
    private static UserSyncService service() {
        return new UserSyncService("ACS", store, new EventCodeWrapper(EventCodes.LDAP_SYNC_STARTED,
                EventCodes.LDAP_SYNC_ENDED, EventCodes.SMGR_SYNC_STARTED, EventCodes.SMGR_SYNC_ENDED));
    }

    @Test
    public void syncsLdapAndSmgrUsersAndFindsDeletedOnes() throws Exception {
        addLdapUser();
        UserSyncDataStore staging = new UserSyncDataStore("ACS");
        UserSyncDataObject alice = new UserSyncDataObject("uid=alice,ou=people,dc=acs,dc=test");
        alice.setSourceDirId(LdapTestDirectory.SERVER_ID);
        // Alice is staged by DN and source directory only; the sync is expected to fill in her
        // attributes from the directory.
        staging.saveStagingTableEntry(Collections.singletonList(alice));

        service().doSync();

        assertEquals("SUCCESSFUL", store.getUserLastSyncStatus());
        // Alice's mail comes back as a single-valued list filled from the directory.
        assertEquals(Collections.singletonList("alice@acs.test"),
                staging.getUser(LdapTestDirectory.SERVER_ID, alice.getDn()).getAttribute("mail"));
        // Handle cache keyed by source (LDAP, AURA) and then by handle; dave and erin come from
        // the SMGR data.
        Map<String, Map<String, SourceDataKey>> handles = StoresHolder.getHandleDataStore().getEntriesFromCacheHandleTable();
        assertTrue(handles.get("LDAP").containsKey(DAN_MAIL));
        assertTrue(handles.get("AURA").containsKey("dave@acs.test"));
        assertTrue(handles.get("AURA").containsKey("erin@acs.test"));
        StringBuilder numbers = new StringBuilder();
        for (PhoneNumberType number : new PhoneNumberStoreImpl().findAllPhoneNumbersForSourceKey(handles.get("LDAP").get(DAN_MAIL))) {
            // Every non-digit is stripped, so "+1 555 0104" is compared as "15550104".
            numbers.append(number.getPhoneNumber().replaceAll("[^0-9]", "")).append(' ');
        }
        assertTrue(numbers.toString(), numbers.toString().contains("15550104"));

        LdapContext ctx = ldap.getInitialContext(null);
        // Removing Dan from the directory lets the second sync show that removed users leave the
        // handle cache.
        ctx.destroySubcontext(DAN);
        ctx.close();
        service().doSync();

        assertEquals("SUCCESSFUL", store.getUserLastSyncStatus());
        handles = StoresHolder.getHandleDataStore().getEntriesFromCacheHandleTable();
        assertFalse(handles.get("LDAP").containsKey(DAN_MAIL));
        // Bob, still in the directory, keeps his entry, so only the removed user dropped out.
        assertTrue(handles.get("LDAP").containsKey("bob@acs.test"));
    }

    private static void addLdapUser() throws Exception {
        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put(new BasicAttribute("objectClass", "inetOrgPerson"));
        attrs.put("uid", DAN_UID);
        attrs.put("cn", "Dan Dale");
        attrs.put("sn", "Dale");
        attrs.put("givenName", "Dan");
        attrs.put("mail", DAN_MAIL);
        attrs.put("telephoneNumber", "+1 555 0104");
        LdapContext ctx = ldap.getInitialContext(null);
        ctx.createSubcontext(DAN, attrs);
        ctx.close();
    }

    @Test
    public void restTriggersAndStopsTheSync() throws Exception {
        ResourceConfig application = new ResourceConfig();
        // The resource receives the service built by service(), so it starts and stops that
        // service's runs.
        UserSyncResource.registerWithApplication(application, service());
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(0);
        tomcat.setBaseDir(System.getProperty("java.io.tmpdir") + "/h5-tomcat");
        Context context = tomcat.addContext("", null);
        Tomcat.addServlet(context, "acs", new ServletContainer(application));
        context.addServletMappingDecoded("/acs/*", "acs");
        tomcat.start();
        try {
            int port = tomcat.getConnector().getLocalPort();
            store.setUserLastSyncStatus(UserSyncStatus.IN_PROGRESS); // left over by another node
            // Stop succeeds even though no run is active in this JVM and replaces the stored
            // IN_PROGRESS with STOPPED.
            assertTrue(post(port, "/acs/usersync/stop").contains("STOPPED"));
            assertEquals("STOPPED", store.getUserLastSyncStatus());

            assertTrue(post(port, "/acs/usersync").contains("STARTED"));
            // Polls every 100 ms for at most 600 rounds, about 60 seconds, until no run is active
            // and the stored status is SUCCESSFUL.
            for (int i = 0; i < 600 && (UserSyncService.isUserSyncInProgress()
                    || !"SUCCESSFUL".equals(store.getUserLastSyncStatus())); i++) {
                Thread.sleep(100);
            }
            assertEquals("SUCCESSFUL", store.getUserLastSyncStatus());
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    private static String post(int port, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Accept", "application/json");
        connection.setDoOutput(true);
        // Closing the empty output stream sends a POST with an empty body.
        connection.getOutputStream().close();
        assertEquals(200, connection.getResponseCode());
        // Fails on any status other than 200 and returns the whole body as UTF-8 text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
