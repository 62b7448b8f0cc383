/*
 * Registers a local OpenLDAP server in the configuration store as both an authentication directory
 * and a contact-search directory, with its attribute mappings, and arranges for it to be removed
 * when the JVM exits. Many tests may call configure, and each call saves the same rows again, but
 * the shutdown hook is added only on the first call. The directory configuration row is written
 * only if none exists, and the hook clears it again only in that case, so a row that existed
 * before the tests is left alone.
 */
package com.jaltatia.cas.directory;

import java.util.ArrayList;
import java.util.List;

import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Test fixture: configures the local slapd of ldap/start.sh (127.0.0.1:10389, dc=acs,dc=test)
 * as a contact-search and auth directory in the configuration store, with its attribute
 * mappings, for the life of the test JVM.
 */
public final class LdapTestDirectory {

    public static final String SERVER_ID = "h5-test-openldap";
    /**
     * The port can be overridden with the test.ldap.port system property.
     */
    public static final String URL = "ldap://127.0.0.1:" + System.getProperty("test.ldap.port", "10389");
    public static final int PROVENANCE = 7;

    /**
     * This flag is set once the first hook has been added, so repeated calls share a single hook.
     */
    private static boolean removedAtExit;

    private LdapTestDirectory() {
    }

    /** Saves the directory and its mappings; returns it. */
    public static ServerConfigParams configure() throws Exception {
        System.setProperty("com.jaltatia.cas.directory.infra.refreshSeconds", "0");
        if (System.getProperty("application.name") == null) {
            // The name is set only when missing, so a name given on the command line wins.
            System.setProperty("application.name", "Test Application"); // pictures in Cassandra
        }
        ServerConfigParams config = new ServerConfigParams(SERVER_ID);
        config.setFqdn("127.0.0.1");
        config.setLdapUrl(URL);
        config.setServerType("OpenLDAP");
        config.setBaseCtxDN("dc=acs,dc=test");
        config.setBindDN("cn=admin,dc=acs,dc=test");
        config.setBindCredential("secret");
        config.setUidAttrID("uid");
        config.setActiveUsersFilter("(objectClass=inetOrgPerson)");
        config.setLastUpdatedTimeAttr("modifyTimestamp");
        config.setAuthDirectory(true);
        config.setContactSearchDirectory(true);
        config.setProvenance(PROVENANCE);
        ConfigurationStore store = StoresHolder.getConfigurationStore();
        store.saveServerConfigParams(config);
        List<LdapAttribute> mappings = new ArrayList<LdapAttribute>();
        // Each pair maps a logical attribute name to the LDAP attribute it reads, and several
        // logical names share one LDAP attribute, as they do for mail, givenName and sn.
        String[][] pairs = { { "EmailAddress", "mail" }, { "EmailAddress-1", "mail" }, { "NativeGivenname", "givenName" }, { "NativeSurname", "sn" },
                { "Givenname", "givenName" }, { "Surname", "sn" }, { "Displayname", "displayName" },
                { "BusinessPhone", "telephoneNumber" }, { "MobilePhone", "mobile" }, { "Department", "departmentNumber" },
                { "City", "l" }, { "PictureURL", "jpegPhoto" }, { "LastUpdatedTime", "modifyTimestamp" },
                { "UniqueID", "entryUUID" } };
        for (String[] pair : pairs) {
            // Every mapping passes false as the third argument and belongs to SERVER_ID.
            mappings.add(new LdapAttribute(pair[0], pair[1], false, SERVER_ID));
        }
        store.getLdapAttrMappingStore().setAttributeMappings(mappings, SERVER_ID);
        // the authentication directory's configuration row, as the console saves one, when none is stored
        DirectoryConfig row = store.getDirectoryConfig();
        if (row == null) {
            store.saveDirectoryConfig(config.getDirectoryConfig());
        }
        if (!removedAtExit) {
            // the test JVM's end takes the directory away again, as the console's delete does: the
            // store is left as a user would find it
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    // The hook removes the server configuration, then its mappings, then the
                    // directory row only if this code created it. A store failure is printed so
                    // that the JVM can finish shutting down.
                    store.removeServerConfiguration(SERVER_ID);
                    store.getLdapAttrMappingStore().deleteAllAttributes(SERVER_ID);
                    if (row == null) {
                        store.saveDirectoryConfig(null);
                    }
                } catch (CommonDataStoreException e) {
                    e.printStackTrace();
                }
            }));
            removedAtExit = true;
        }
        return config;
    }
}
