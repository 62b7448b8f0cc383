/*
 * Schedules audits on a shared ScheduledExecutorService and keeps one pending future per audit
 * name, so a pending run can be cancelled or replaced. addAndSchedule uses the audit's initial
 * delay and reschedule its next delay; both go through schedule, which stores the new future and
 * cancels the one previously stored for that name. When the delay cannot be computed, the call is
 * retried after the interval carried by the exception. triggerAudit submits an audit for immediate
 * execution without recording it.
 */
package com.jaltatia.acs.audit.common;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ACSAuditManager extends AuditManager {

	private static final Logger LOGGER = LoggerManager.getLogger(ACSAuditManager.class.getName());

	private final ScheduledExecutorService auditScheduler;
	/**
	 * Keyed by audit name, so two audits sharing a name share one slot and replace each other's
	 * pending run.
	 */
	private final Map<String, ScheduledFuture<?>> auditFutureTaskMap = new HashMap<>();

	public ACSAuditManager(ScheduledExecutorService auditScheduler) {
		super(auditScheduler);
		this.auditScheduler = auditScheduler;

	}

	/**
	 * Calls whose argument is typed as ACSAbstractAudit bind to the more specific overload below;
	 * only other AbstractAudit instances reach the base implementation.
	 */
	@Override
	public void reschedule(AbstractAudit audit) {
		super.reschedule(audit);

	}
	
	public void triggerAudit(AbstractAudit audit) {
		auditScheduler.submit(audit);
	}

	/**
	 * Schedules the initial run of the audit
	 * 
	 * @param audit
	 */
	public void addAndSchedule(ACSAbstractAudit audit) {
		schedule(audit, true);
	}

	/**
	 * The cancel does not interrupt, so a run already in progress finishes; per the Future
	 * contract isDone reports true once cancel has returned. An audit name with no stored future
	 * returns false.
	 */
	public boolean cancel(ACSAbstractAudit audit) {
		ScheduledFuture<?> future = auditFutureTaskMap.get(audit.getName());
		if (null != future) {
			LOGGER.logBuilderWarn("Cancelling the ", audit.getName());
			boolean mayInterruptIfRunning = false;
			future.cancel(mayInterruptIfRunning);
			if (future.isDone()) {
				LOGGER.logBuilderInfo("Cancelled audit : ", audit.getName());
				auditFutureTaskMap.remove(audit.getName());
			}
			return future.isDone();
		}
		LOGGER.logBuilderWarn("No Future Task found for the audit ", audit.getName());
		return false;
	}

	/**
	 * Schedules the next run of the audit
	 * 
	 * @param audit
	 */
	public void reschedule(ACSAbstractAudit audit) {
		schedule(audit, false);
	}

	/**
	 * Schedules the audit with its initial or next delay, cancelling any previously
	 * scheduled run; retries later if the delay cannot be retrieved.
	 * 
	 * @param audit
	 * @param initial
	 */
	private void schedule(final ACSAbstractAudit audit, boolean initial) {
		try {
			long interval;
			if (initial) {
				interval = audit.getInitialDelay(new Date());
			} else {
				interval = audit.getNextAuditDelay(new Date());
			}
			LOGGER.logBuilderWarn(audit.getName(), (initial ? " first" : " next"), " run scheduled in ", interval,
					" seconds.");

			// The delay is taken in seconds; for example, a delay of 60 runs the audit one minute
			// from now.
			ScheduledFuture<?> futureTask = auditScheduler.schedule(audit, interval, TimeUnit.SECONDS);

			// The new future is stored before the old one is cancelled, so the map always holds
			// the latest run and no two pending runs of the same audit remain.
			ScheduledFuture<?> previousFuture = auditFutureTaskMap.put(audit.getName(), futureTask);
			if (null != previousFuture) {
				LOGGER.logBuilderInfo("Cancelling previous scheduled audit for ", audit.getName());
				boolean mayInterruptIfRunning = false;
				previousFuture.cancel(mayInterruptIfRunning);
			} else {
				LOGGER.logBuilderFine("No Previous shchdule audit present");
			}

		} catch (AuditDelayException e) {
			LOGGER.logException(e, "Failed to retrieve schedule delay for audit ", audit.getName(), ", retrying in ",
					e.getRetryInterval(), " seconds.", ":- Error Message : ", e.getMessage());
			// The retry re-enters schedule with the same initial flag, so it repeats for as long
			// as the delay lookup keeps failing; the retry task is not stored in the map, so
			// cancel cannot reach it.
			auditScheduler.schedule(new Runnable() {

				@Override
				public void run() {
					schedule(audit, initial);
				}

			}, e.getRetryInterval(), TimeUnit.SECONDS);
		}

	}

}
