/*
 * Holds one AuditManager and one AuthenticationPegs and hands them to callers, either injected or
 * freshly built by the no-argument constructor. The shared instance is created by a nested holder
 * class whose static field the JVM initialises only on first access through getDefaultContext,
 * giving one-time creation without locking. scheduleAuthenticatorPerfAudit builds a performance
 * log bound to this context's manager and pegs and gives it to that same manager to add and
 * schedule.
 */
package com.jaltatia.cas.audit.context;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.audit.AuthenticatorPerfLog;
import com.jaltatia.cas.audit.peg.AuthenticationPegs;

/**
 * Class for context of authentication audit
 */
public class AuthenticatorAuditContext {

    private final AuditManager auditManager;

    private final AuthenticationPegs authenticationPegs;

    /**
     * Constructor
     */
    public AuthenticatorAuditContext() {
        // Builds new collaborators, so an instance made this way does not share the manager or
        // pegs of the default context.
        this(new AuditManager(), new AuthenticationPegs());
    }

    /**
     * Constructor
     *
     * @param auditManager      audit manager
     * @param authenticationPegs    authentication related pegs
     */
    public AuthenticatorAuditContext(AuditManager auditManager,
            AuthenticationPegs authenticationPegs) {
        this.auditManager = auditManager;
        this.authenticationPegs = authenticationPegs;
    }

    /**
     * get authentication pegs
     *
     * @return authentication pegs
     */
    public AuthenticationPegs getAuthenticationPegs() {
        return authenticationPegs;
    }

    /**
     * get auditManager
     *
     * @return audit manager
     */
    public AuditManager getAuditManager() {
        return auditManager;
    }


    private static final class DefaultAuthenticatorAuditContext extends AuthenticatorAuditContext {
        //Get the context
        private static AuthenticatorAuditContext defaultContext = new AuthenticatorAuditContext();
    }


    /**
     * Returns Authenticator audit context
     *
     * @return
     *     Authenticator audit context
     */
    public static AuthenticatorAuditContext getDefaultContext() {
        return AuthenticatorAuditContext.DefaultAuthenticatorAuditContext.defaultContext;
    }

    /**
     * schedule performance audit
     */
    public void scheduleAuthenticatorPerfAudit() {
        getAuditManager().addAndSchedule(
                new AuthenticatorPerfLog("Authenticator Performance Log",
                		getAuditManager(), authenticationPegs));
    }
}
