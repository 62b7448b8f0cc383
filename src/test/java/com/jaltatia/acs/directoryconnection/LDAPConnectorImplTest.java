/*
 * Builds an LDAP connector over the configured test directory and exercises its user sync client:
 * caching, uid lookup by mail, mail lookup by uid, a miss, and the login-name lookup.
 */
package com.jaltatia.acs.directoryconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.usersync.UserSyncClient;

/** The LDAP connector's client against the configured local slapd (ldap/start.sh). */
public class LDAPConnectorImplTest {

    @Test
    public void looksUpUidAndMailThroughTheConfiguredDirectories() throws Exception {
        LdapTestDirectory.configure();
        LDAPConnector connector = new LDAPConnectorImpl();

        UserSyncClient client = connector.getUserSyncClient();
        // assertSame shows the connector returns one cached client rather than building a new one
        // per call.
        assertSame(client, connector.getUserSyncClient());
        assertEquals("bob", client.searchUidByMail("bob@acs.test"));
        // A different case in the local part still finds the same uid, so the mail search ignores
        // case; an unknown mail yields null, not an exception.
        assertEquals("bob", client.searchUidByMail("BOB@acs.test"));
        assertEquals("carol@acs.test", client.searchMailByUid("carol"));
        assertNull(client.searchUidByMail("nobody@acs.test"));
        assertEquals("alice@acs.test", client.findSmgrLoginNameAndEmail("alice").get("EmailAddress"));
    }
}
