/*
 * Checks DirectoryUtils' LDAP filter helpers and its SID decoding, and how ServerConfigParams
 * derives its user filters and its port. The expected escapes follow the RFC 4515 filter rules, in
 * which a special character becomes a backslash followed by two hex digits.
 */
package com.jaltatia.cas.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The filter rules every directory search is built on. */
public class DirectoryUtilsTest {

    @Test
    public void escapesValuesAndJoinsFilters() {
        // With the flag set to true the asterisk is escaped as well; with false it stays a
        // wildcard, while the parentheses are still escaped.
        assertEquals("a\\2a\\28b\\29\\5cc", DirectoryUtils.addEscapeForLDAPFilter("a*(b)\\c", true));
        assertEquals("a*\\28b\\29", DirectoryUtils.addEscapeForLDAPFilter("a*(b)", false));
        // Null and empty parts are dropped, and the single remaining filter is returned without an
        // & wrapper.
        assertEquals("(mail=x)", DirectoryUtils.buildAndOrFilter(true, "(mail=x)", null, ""));
        // A part without parentheses, such as b=2, gets them added before the parts are joined.
        assertEquals("(|(a=1)(b=2))", DirectoryUtils.buildAndOrFilter(false, Arrays.asList("(a=1)", "b=2")));
        assertEquals("", DirectoryUtils.buildAndOrFilter(true, new String[0]));
        assertEquals("(!(a=1))", DirectoryUtils.buildNotFilter("(a=1)"));
    }

    @Test
    public void decodesWindowsSids() {
        byte[] sid = { 1, 2, 0, 0, 0, 0, 0, 5, 32, 0, 0, 0, 0x21, 2, 0, 0 };
        assertEquals("S-1-5-32-545", DirectoryUtils.decodeSID(sid));
        // A shorter array must give null rather than throw.
        assertNull(DirectoryUtils.decodeSID(new byte[] { 1, 3, 0, 0, 0, 0, 0, 5 }));
    }

    @Test
    public void activeUsersFilterIncludesTheAdditionalFilter() {
        ServerConfigParams config = new ServerConfigParams("s1");
        config.setActiveUsersFilter("(objectClass=person)");
        assertEquals("(objectClass=person)", config.getActiveUsersFilter());
        config.setAdditionalFilter("ou=sales");
        // The additional filter is wrapped in parentheses and ANDed with the active users filter,
        // while getOnlyActiveUsersFilter leaves it out.
        assertEquals("(&(objectClass=person)(ou=sales))", config.getActiveUsersFilter());
        assertEquals("(objectClass=person)", config.getOnlyActiveUsersFilter());
        config.setLdapUrl("ldaps://dir.example:3269");
        assertEquals("3269", config.getServerPort());
        config.setLdapUrl("ldaps://dir.example");
        // When an ldaps URL has no port, the standard LDAPS port is returned.
        assertEquals("636", config.getServerPort());
    }
}
