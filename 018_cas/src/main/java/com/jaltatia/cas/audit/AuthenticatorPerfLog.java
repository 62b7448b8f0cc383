/*
 * Periodic audit that writes one info line with the counters held by AuthenticationPegs: logged-in
 * users, active and to-be-removed sessions per application, and free LDAP connections. The
 * counters are only read, never reset, so each line is a snapshot rather than a count per
 * interval. getInitialDelay is not overridden here, and every later run follows after the fixed
 * interval.
 */
package com.jaltatia.cas.audit;

import com.jaltatia.cas.audit.peg.AuthenticationPegs;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * Writes the authentication counters to the log every {@value #DEFAULT_INTERVAL} seconds
 * (system property {@code com.jaltatia.cas.authenticator.perfLog.interval}).
 */
public class AuthenticatorPerfLog extends AbstractAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(AuthenticatorPerfLog.class.getName());

    static final long DEFAULT_INTERVAL = 300L;
    /**
     * Read once at class load; a missing or unparsable property gives 300 seconds, five minutes.
     */
    private static final long INTERVAL = Long.getLong("com.jaltatia.cas.authenticator.perfLog.interval", DEFAULT_INTERVAL);

    private final AuthenticationPegs pegs;

    public AuthenticatorPerfLog(String name, AuditManager auditManager, AuthenticationPegs pegs) {
        super(name, auditManager);
        this.pegs = pegs;
    }

    @Override
    protected long getNextAuditDelay(Date date) {
        return INTERVAL;
    }

    @Override
    protected void runAudit() {
        // A value of -1 for LDAP connections or for active sessions means no pool size was
        // recorded yet or no session manager was set.
        LOGGER.logBuilderInfo("Authenticator performance: users=", pegs.getUserCount(),
                ", activeSessions[acs=", pegs.getAcsActiveSessions(), ", notification=", pegs.getNotificationActiveSessions(),
                ", admin=", pegs.getAdminActiveSessions(), "], invalidSessionsToBeRemoved[acs=",
                pegs.getAcsInvalidSessionsToBeRemoved(), ", notification=", pegs.getNotificationInvalidSessionsToBeRemoved(),
                "], ldapAvailableConnections=", pegs.getLdapAvailableConnections());
    }
}
