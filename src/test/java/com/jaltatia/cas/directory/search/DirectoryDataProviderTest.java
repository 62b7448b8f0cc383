/*
 * Points the directory configuration at the local test directory once per class. It then asks
 * DirectoryDataProvider for all groups, for group existence by DN, and for one group's members.
 * Results come back in maps keyed by the server's directory name. That name is resolved from the
 * test server ID in the @BeforeClass method and kept in serverKey. Group DNs and member mails are
 * gathered into TreeSets, so the comparisons ignore the order the directory returns them in.
 */
package com.jaltatia.cas.directory.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.directory.common.LdapGroupData;
import com.jaltatia.cas.directory.common.LdapUserData;

/** The LDAP group and member provider against the local slapd (ldap/start.sh). */
public class DirectoryDataProviderTest {

    private static String serverKey;

    @BeforeClass
    public static void configure() throws Exception {
        LdapTestDirectory.configure();
        // The provider's maps are keyed by this name, not by SERVER_ID, so every map lookup below
        // goes through serverKey.
        serverKey = DirectoryInfraProvider.getInstance().getServerDirNameForId(LdapTestDirectory.SERVER_ID);
    }

    @Test
    public void listsGroupsAndTheirMembers() throws Exception {
        DirectoryDataProvider provider = new DirectoryDataProvider();

        List<LdapGroupData> groups = provider.getAllDirectoryLdapGroups().get(serverKey);
        Set<String> dns = new TreeSet<String>();
        for (LdapGroupData group : groups) {
            // DNs are lower-cased so that a difference in case from the directory does not fail
            // the comparison.
            dns.add(group.getDistinguishedName().toLowerCase());
        }
        assertEquals(new TreeSet<String>(Arrays.asList("cn=engineering,ou=groups,dc=acs,dc=test",
                "cn=leads,ou=groups,dc=acs,dc=test")), dns);
        assertTrue(provider.isGroupPresent("cn=leads,ou=groups,dc=acs,dc=test", LdapTestDirectory.SERVER_ID));
        // A well-formed DN with no entry behind it must report false.
        assertFalse(provider.isGroupPresent("cn=nobody,ou=groups,dc=acs,dc=test", LdapTestDirectory.SERVER_ID));

        Map<String, List<LdapUserData>> members = provider.getDirectoryLdapGroupUsers(
                "cn=engineering,ou=groups,dc=acs,dc=test", 0L, Collections.singletonMap("OpenLDAP", "entryDN"));
        Set<String> mails = new TreeSet<String>();
        for (LdapUserData user : members.get(serverKey)) {
            mails.add(user.getAttributes().get("mail"));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("bob@acs.test", "carol@acs.test")), mails);
    }
}
