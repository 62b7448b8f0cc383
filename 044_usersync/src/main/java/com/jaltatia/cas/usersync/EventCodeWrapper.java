/*
 * Immutable holder of four audit event codes, set once by the constructor and only read through
 * the getters, so whoever builds it decides which codes mark the start and end of the LDAP and
 * SMGR runs.
 */
package com.jaltatia.cas.usersync;

import com.jaltatia.cas.logger.helper.EventCode;

/**
 * The audit event codes a user-sync service logs at the start and end of its LDAP and SMGR
 * synchronisation, so each application can log its own codes.
 */
public class EventCodeWrapper {

    private final EventCode ldapSyncStartEventCode;
    private final EventCode ldapSyncStopEventCode;
    private final EventCode smgrSyncStartEventCode;
    private final EventCode smgrSyncStopEventCode;

    /**
     * Argument order is LDAP start, LDAP stop, SMGR start, SMGR stop; none is checked, so a null
     * is stored and returned as given.
     */
    public EventCodeWrapper(EventCode ldapSyncStartEventCode, EventCode ldapSyncStopEventCode,
            EventCode smgrSyncStartEventCode, EventCode smgrSyncStopEventCode) {
        this.ldapSyncStartEventCode = ldapSyncStartEventCode;
        this.ldapSyncStopEventCode = ldapSyncStopEventCode;
        this.smgrSyncStartEventCode = smgrSyncStartEventCode;
        this.smgrSyncStopEventCode = smgrSyncStopEventCode;
    }

    public EventCode getLdapSyncStartEventCode() { return ldapSyncStartEventCode; }
    public EventCode getLdapSyncStopEventCode() { return ldapSyncStopEventCode; }
    public EventCode getSmgrSyncStartEventCode() { return smgrSyncStartEventCode; }
    public EventCode getSmgrSyncStopEventCode() { return smgrSyncStopEventCode; }
}
