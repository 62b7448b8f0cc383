/*
 * Tests CasJNDIRealm end to end against a live LDAP directory at URL. Class setup binds as the
 * directory admin through admin() and creates a person entry plus a group that lists it as a
 * member; teardown removes both, group first. config() builds realm settings that map that group
 * to the ADMIN role, so both the password bind and the role lookup really run. A second test
 * points the realm at a port nothing listens on and expects the unavailability exception.
 */
package com.jaltatia.cas.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltatia.cas.common.LDAPConnectionNotAvailableException;
import com.jaltatia.cas.directory.AdditionalAuthParams;
import com.jaltatia.cas.directory.DirectoryAuthorizationMiscParams;
import com.jaltatia.cas.directory.ServerConfigParams;

import java.net.ServerSocket;
import java.security.Principal;
import java.util.Collections;
import java.util.Hashtable;
import java.util.UUID;

import javax.naming.Context;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.juli.logging.LogFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A directory realm as AuthServerMap builds it, against the slapd of ldap/start.sh: password check
 * by binding as the user, directory groups mapped to application roles, an unreachable directory
 * reported as LDAPConnectionNotAvailableException.
 */
public class CasJNDIRealmTest {
    /**
     * The port comes from the test.ldap.port system property and defaults to 10389.
     */
    static final String URL = "ldap://127.0.0.1:" + System.getProperty("test.ldap.port", "10389");
    private static final String SUFFIX = "dc=acs,dc=test";
    /**
     * The first eight characters of a UUID make the user and group names unique per JVM run, so
     * entries left by an aborted run do not collide with a new one.
     */
    private static final String ID = UUID.randomUUID().toString().substring(0, 8);
    static final String USER = "h4realm" + ID;
    static final String PASSWORD = "Pa55-" + ID;
    private static final String USER_DN = "uid=" + USER + ",ou=people," + SUFFIX;
    private static final String GROUP = "h4admins" + ID;
    private static final String GROUP_DN = "cn=" + GROUP + ",ou=groups," + SUFFIX;

    /**
     * Opens a JNDI context bound as the directory admin; each caller closes it.
     */
    private static DirContext admin() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, URL);
        env.put(Context.SECURITY_PRINCIPAL, "cn=admin," + SUFFIX);
        env.put(Context.SECURITY_CREDENTIALS, "secret");
        return new InitialDirContext(env);
    }

    @BeforeClass
    public static void addUserAndGroup() throws Exception {
        DirContext ctx = admin();
        // true makes attribute IDs case-insensitive, in line with LDAP attribute naming.
        BasicAttributes user = new BasicAttributes(true);
        user.put(new BasicAttribute("objectClass", "inetOrgPerson"));
        user.put("uid", USER);
        user.put("cn", "Realm Tester");
        user.put("sn", "Tester");
        user.put("userPassword", PASSWORD);
        ctx.createSubcontext(USER_DN, user);
        BasicAttributes group = new BasicAttributes(true);
        group.put(new BasicAttribute("objectClass", "groupOfNames"));
        group.put("cn", GROUP);
        group.put("member", USER_DN);
        // The group is created after the user, whose DN it lists as its only member; this
        // membership is what the role filter (member={0}) finds.
        ctx.createSubcontext(GROUP_DN, group);
        ctx.close();
    }

    @AfterClass
    public static void removeUserAndGroup() throws Exception {
        DirContext ctx = admin();
        // Removal reverses setup order, so no group is left naming a member DN that is already
        // gone.
        ctx.destroySubcontext(GROUP_DN);
        ctx.destroySubcontext(USER_DN);
        ctx.close();
    }

    /**
     * The url parameter lets the unavailability test reuse the same settings with a dead port. The
     * admin role string equals the test group's cn, which is how that directory group maps to
     * ADMIN; setup never creates a group named by the auditor string.
     */
    static ServerConfigParams config(String url) {
        ServerConfigParams cfg = new ServerConfigParams("h4-" + ID);
        cfg.setLdapUrl(url);
        cfg.setFqdn("127.0.0.1");
        cfg.setServerType("OpenLDAP");
        cfg.setBaseCtxDN("ou=people," + SUFFIX);
        cfg.setBindDN("cn=admin," + SUFFIX);
        cfg.setBindCredential("secret");
        cfg.setUidAttrID("uid");
        DirectoryAuthorizationMiscParams roles = new DirectoryAuthorizationMiscParams();
        // {0} stands for the user's DN, so groups under rolesCtxDN whose member holds USER_DN are
        // found, and their cn gives the group name.
        roles.setRoleFilter("(member={0})");
        roles.setRolesCtxDN("ou=groups," + SUFFIX);
        roles.setRoleNameAttributeID("cn");
        roles.setAdminRoleString(GROUP);
        roles.setAuditorRoleString("leads");
        cfg.setAdditionalAuthParams(new AdditionalAuthParams(null, roles));
        return cfg;
    }

    @Test
    public void authenticatesByBindAndMapsGroupsToRoles() throws Exception {
        CasJNDIRealm realm = new CasJNDIRealm(config(URL), LogFactory.getLog(CasJNDIRealmTest.class), true);

        Principal p = realm.authenticate(USER, PASSWORD);
        assertNotNull(p);
        assertEquals(USER, p.getName());
        // The directory group is named GROUP, not ADMIN; the role appears only through the admin
        // role string mapping.
        assertTrue(((GenericPrincipal) p).hasRole("ADMIN"));
        assertEquals(Collections.singletonList("ADMIN"), realm.findRolesOfUser(USER));

        // A wrong password yields null rather than an exception, and the thread-local exception
        // store stays empty.
        assertNull(realm.authenticate(USER, "wrong"));
        assertNull(ThreadLocalAuthExceptionStore.getException());
    }

    @Test
    public void unreachableDirectoryIsReportedAsUnavailable() throws Exception {
        int closedPort;
        // Binding port 0 takes a free port from the OS. Closing the socket at once leaves that
        // port with no listener, so the connection is refused quickly instead of timing out.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        CasJNDIRealm realm = new CasJNDIRealm(config("ldap://127.0.0.1:" + closedPort),
                LogFactory.getLog(CasJNDIRealmTest.class));
        try {
            realm.authenticate(USER, PASSWORD);
            fail("expected LDAPConnectionNotAvailableException");
        } catch (LDAPConnectionNotAvailableException e) {
            // The exception carries 503 as its service-unavailable status.
            assertEquals(503, e.getLDAP_SERVICE_UNAVAILABLE());
        }
    }
}
