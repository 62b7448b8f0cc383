/*
 * Shared holder of counters written by the authentication code and read by AuthenticatorPerfLog on
 * its own thread. Numbers sit in AtomicInteger fields and the session managers in volatile fields,
 * so a reader sees the latest value set, though the values are not read together as one snapshot.
 * Each setter replaces its value outright; none of them adds to it.
 */
package com.jaltatia.cas.audit.peg;

import org.apache.catalina.Manager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters of the authentication layer, read by the authenticator performance log: logged-in
 * users, free LDAP connections, invalid sessions waiting for removal, and the session managers
 * whose active sessions are counted.
 */
public class AuthenticationPegs {

    private final AtomicInteger userCount = new AtomicInteger();
    /**
     * Starts at -1, so a log line shows whether a pool size was ever recorded instead of reporting
     * an empty pool.
     */
    private final AtomicInteger ldapAvailableConnections = new AtomicInteger(-1);
    private final AtomicInteger acsInvalidSessionsToBeRemoved = new AtomicInteger();
    private final AtomicInteger notificationInvalidSessionsToBeRemoved = new AtomicInteger();
    /**
     * Tomcat session managers; active session counts are asked from them on each read rather than
     * stored.
     */
    private volatile Manager standMgrForACS;
    private volatile Manager standMgrForNotification;
    private volatile Manager standMgrForAdmin;

    public void setUserCount(int users) {
        userCount.set(users);
    }

    public int getUserCount() {
        return userCount.get();
    }

    /** Records the LDAP connections still available in the pool. */
    public void pegLdapActiveConnections(int availableConnections) {
        ldapAvailableConnections.set(availableConnections);
    }

    public int getLdapAvailableConnections() {
        return ldapAvailableConnections.get();
    }

    public void setAcsInvalidSessionsToBeRemoved(int count) {
        acsInvalidSessionsToBeRemoved.set(count);
    }

    public int getAcsInvalidSessionsToBeRemoved() {
        return acsInvalidSessionsToBeRemoved.get();
    }

    public void setNotificationInvalidSessionsToBeRemoved(int count) {
        notificationInvalidSessionsToBeRemoved.set(count);
    }

    public int getNotificationInvalidSessionsToBeRemoved() {
        return notificationInvalidSessionsToBeRemoved.get();
    }

    public void setStandMgrForACS(Manager manager) {
        standMgrForACS = manager;
    }

    public void setStandMgrForNotification(Manager manager) {
        standMgrForNotification = manager;
    }

    public void setStandMgrForAdmin(Manager manager) {
        standMgrForAdmin = manager;
    }

    /** Active sessions of the ACS application; -1 while its manager is unknown. */
    public int getAcsActiveSessions() {
        return activeSessions(standMgrForACS);
    }

    public int getNotificationActiveSessions() {
        return activeSessions(standMgrForNotification);
    }

    public int getAdminActiveSessions() {
        return activeSessions(standMgrForAdmin);
    }

    private static int activeSessions(Manager manager) {
        // -1 marks a manager that was never set, which cannot be mistaken for a real count of 0.
        return manager == null ? -1 : manager.getActiveSessions();
    }
}
