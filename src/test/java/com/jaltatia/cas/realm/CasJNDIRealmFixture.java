/*
 * Exposes CasJNDIRealmTest's directory user, password, entry setup and teardown, and realm
 * settings to tests in other packages. Every call is passed straight on, so both classes share the
 * same random user and group.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.directory.ServerConfigParams;

/**
 * Test fixture for other packages: the directory user of {@link CasJNDIRealmTest} (in the ADMIN
 * group) and the directory settings of the slapd of ldap/start.sh.
 */
public final class CasJNDIRealmFixture {
    public static final String USER = CasJNDIRealmTest.USER;
    public static final String PASSWORD = CasJNDIRealmTest.PASSWORD;

    private CasJNDIRealmFixture() {
    }

    /**
     * Pair this with removeUserAndGroup. The entry names use this JVM's fixed random suffix, so
     * adding them twice collides.
     */
    public static void addUserAndGroup() throws Exception {
        CasJNDIRealmTest.addUserAndGroup();
    }

    public static void removeUserAndGroup() throws Exception {
        CasJNDIRealmTest.removeUserAndGroup();
    }

    public static ServerConfigParams config() {
        return CasJNDIRealmTest.config(CasJNDIRealmTest.URL);
    }
}
