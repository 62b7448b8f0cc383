/*
 * Adds to AuditManager a run on demand, submitted straight to the same executor, and a public
 * cancel that delegates to cancelPendingRun.
 */
package com.jaltatia.cas.audit;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Audit manager that can also run an audit at once and cancel its pending run.
 */
public class CommonAuditManager extends AuditManager {

    public CommonAuditManager() {
        super();
    }

    public CommonAuditManager(ScheduledExecutorService auditScheduler) {
        super(auditScheduler);
    }

    /**
     * Runs the audit now, apart from its schedule. The run reschedules the audit when it ends.
     */
    public void triggerAudit(AbstractAudit audit) {
        // The immediate run is not recorded in pendingRuns, so cancel does not reach it, and a run
        // already pending on the schedule stays in place.
        getAuditScheduler().submit(audit);
    }

    /**
     * Cancels the pending run of the audit; a run in progress is not interrupted.
     *
     * @return true when the pending run is cancelled
     */
    public boolean cancel(AbstractAudit audit) {
        return cancelPendingRun(audit);
    }
}
