/*
 * Runs audits on a ScheduledExecutorService and keeps, per audit instance, the future of its
 * pending run in a map guarded by its own lock. addAndSchedule asks the audit for its initial
 * delay and reschedule for its next delay, both through scheduleAudit, which tries again later
 * when the audit cannot answer. Subclasses get the executor and cancelPendingRun so they can
 * trigger or stop runs.
 */
package com.jaltatia.cas.audit;

import com.jaltatia.cas.common.CasThreadFactory;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Schedules audits on a scheduled executor. Each audit has at most one pending run: scheduling
 * it again cancels the run pending before.
 */
public class AuditManager {

    private static final Logger LOGGER = LoggerManager.getLogger(AuditManager.class.getName());

    private final ScheduledExecutorService auditScheduler;

    /**
     * Keyed by identity, so an audit's equals and hashCode never merge or split entries; every
     * access is inside synchronized (pendingRuns), because caller threads and the scheduler's own
     * retry tasks both reach it.
     */
    private final Map<AbstractAudit, ScheduledFuture<?>> pendingRuns = new IdentityHashMap<>();

    /**
     * A manager with its own pool of two daemon threads.
     */
    public AuditManager() {
        this(newScheduler());
    }

    private static ScheduledThreadPoolExecutor newScheduler() {
        // Two threads let two audits run at the same time; the daemon wrapper keeps the pool from
        // holding the JVM open.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, daemon(new CasThreadFactory("Audit Manager")));
        // Cancelled runs leave the work queue at once instead of staying queued until their delay
        // passes.
        scheduler.setRemoveOnCancelPolicy(true);
        return scheduler;
    }

    /**
     * The given executor is used as it is, so removal on cancel and daemon threads are then up to
     * the caller.
     */
    public AuditManager(ScheduledExecutorService auditScheduler) {
        this.auditScheduler = auditScheduler;
    }

    private static ThreadFactory daemon(final ThreadFactory factory) {
        return r -> {
            Thread t = factory.newThread(r);
            t.setDaemon(true);
            return t;
        };
    }

    /** Schedules the first run of the audit after its initial delay. */
    public void addAndSchedule(AbstractAudit audit) {
        scheduleAudit(audit, true);
    }

    /** Schedules the next run of the audit after its next-audit delay. */
    public void reschedule(AbstractAudit audit) {
        scheduleAudit(audit, false);
    }

    protected ScheduledExecutorService getAuditScheduler() {
        return auditScheduler;
    }

    /**
     * Cancels the pending run of the audit, without interrupting a run in progress.
     *
     * @return whether a pending run was found and is now cancelled or done
     */
    protected boolean cancelPendingRun(AbstractAudit audit) {
        ScheduledFuture<?> future;
        synchronized (pendingRuns) {
            future = pendingRuns.get(audit);
        }
        if (future == null) {
            LOGGER.logBuilderWarn("No scheduled run found for audit ", audit.getName());
            return false;
        }
        // With false, a run already under way is not interrupted. On a future that has already
        // completed, cancel does nothing but isDone is true, so the entry is still removed and
        // true returned.
        future.cancel(false);
        if (future.isDone()) {
            synchronized (pendingRuns) {
                // The two-argument remove drops the entry only if it still holds this future, so a
                // newer run scheduled meanwhile is kept.
                pendingRuns.remove(audit, future);
            }
            LOGGER.logBuilderInfo("Cancelled audit ", audit.getName());
        }
        return future.isDone();
    }

    private void scheduleAudit(final AbstractAudit audit, final boolean initial) {
        // A shut-down executor rejects new tasks, so the audit is dropped with a warning and no
        // retry is set up.
        if (auditScheduler.isShutdown()) {
            LOGGER.logBuilderWarn("Audit scheduler is shut down; not scheduling ", audit.getName());
            return;
        }
        long delay;
        try {
            // Each attempt builds a fresh Date, so a retried request is asked with the current
            // time.
            delay = initial ? audit.getInitialDelay(new Date()) : audit.getNextAuditDelay(new Date());
        } catch (AuditDelayException e) {
            LOGGER.logException(e, "Failed to get the schedule delay of audit ", audit.getName(), ", retrying in ",
                    e.getRetryInterval(), " seconds.");
            // The retry repeats the same kind of request, initial or next, on a scheduler thread;
            // the retry task itself is not recorded in pendingRuns, only the audit run it later
            // schedules.
            auditScheduler.schedule(() -> scheduleAudit(audit, initial), e.getRetryInterval(), TimeUnit.SECONDS);
            return;
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Failed to get the schedule delay of audit ", audit.getName(), ", retrying in ",
                    AuditDelayException.DEFAULT_RETRY_INTERVAL, " seconds.");
            auditScheduler.schedule(() -> scheduleAudit(audit, initial), AuditDelayException.DEFAULT_RETRY_INTERVAL,
                    TimeUnit.SECONDS);
            return;
        }
        if (delay < 0) {
            // A negative delay, such as a next run time already past, means the audit runs at
            // once.
            delay = 0;
        }
        LOGGER.logBuilderFine(audit.getName(), initial ? " first" : " next", " run scheduled in ", delay, " seconds.");
        ScheduledFuture<?> future = auditScheduler.schedule(audit, delay, TimeUnit.SECONDS);
        ScheduledFuture<?> previous;
        synchronized (pendingRuns) {
            previous = pendingRuns.put(audit, future);
        }
        // Replacing the map entry and cancelling the older future keeps at most one pending run
        // per audit; the older one is not interrupted if it has already started.
        if (previous != null && previous != future) {
            previous.cancel(false);
        }
    }
}
