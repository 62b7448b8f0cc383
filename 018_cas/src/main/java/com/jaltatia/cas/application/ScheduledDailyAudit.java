/*
 * Base for singleton audits that call the subclass's doSync on a schedule of a start time plus a
 * fixed interval, both in seconds. The audit itself runs on its own polling delay. Each run
 * fetches the SchedulingConfig from getScheduleConfig, and a change in it recomputes the next
 * start time. The run then calls doSync only when that time has arrived. The three schedule fields
 * persist across runs on the same instance.
 */
package com.jaltatia.cas.application;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * Abstract schedule based audit.
 *
 */

public abstract class ScheduledDailyAudit extends AbstractSingletonAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(ScheduledDailyAudit.class.getName());

	/**
	 * All three fields start at 0; until a config differing from 0/0 arrives,
	 * nextTaskStartTimeInSecs is 0 and every run counts as due.
	 */
	private long auditIntervalInSecs;
	private long startDateInSecs;
	private long nextTaskStartTimeInSecs;

	/**
	 * Immutable pair of interval and start time, both in seconds, that the subclass returns from
	 * getScheduleConfig.
	 */
	public static class SchedulingConfig {
		private final long newAuditIntervalInSecs;
		private final long newStartDateInSecs;

		public SchedulingConfig(long newAuditIntervalInSecs, long newStartDateInSecs) {
			this.newAuditIntervalInSecs = newAuditIntervalInSecs;
			this.newStartDateInSecs = newStartDateInSecs;
		}

		public long getNewAuditIntervalInSecs() {
			return newAuditIntervalInSecs;
		}

		public long getNewStartDateInSecs() {
			return newStartDateInSecs;
		}
	}

	public ScheduledDailyAudit(String name, SingletonHolder singletonHolder,
			AuditManager auditManager) {
		super(name, singletonHolder, auditManager);
	}

	@Override
	public void runSingletonAudit() {
		try {
			SchedulingConfig results = getScheduleConfig();
			updateUserSyncSettings(results.getNewAuditIntervalInSecs(), results.getNewStartDateInSecs());
		} catch (AuditExecutionException e) {
			LOGGER.logException(e, "Error when checking synchronization parameters, aborting sync: ", e);
			// Returning skips the sync, and the settings held from the previous run stay as they
			// were.
			return;
		}
		if (isSyncScheduledForNow()) {
			// compute for next scheduled date in case of long synchronization
			setNextTaskStartTime(false);
			doSync();
			// in case of long synchronization update next scheduled date
			if (nextTaskStartTimeInSecs < getCurrentSystemTimeInSecs()) {
				setNextTaskStartTime(false);
			}
		}
	}

	private boolean isSyncScheduledForNow() {
		return nextTaskStartTimeInSecs <= getCurrentSystemTimeInSecs();
	}

	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {
		// The polling delay does not follow the sync schedule; each poll only checks whether a
		// sync is due.
		return getNextAuditAtWholeHour(date);
	}

	@Override
	protected long getCurrentSystemTimeInSecs() {
		return System.currentTimeMillis() / 1000;
	}

	private void setNextTaskStartTime(boolean justAssigned) {
		LOGGER.logBuilderFinest("Calculating next sync time for ", getName(),"...");

		long nowInSecs = getCurrentSystemTimeInSecs();
		// Example: start 1000, interval 300, now 1700 gives delay -700; Java's remainder -700 %
		// 300 is -100, so delay is 200 and the next run is 1900, the first slot 1000+k*300 after
		// now.
		long delay = startDateInSecs - nowInSecs;

		// A zero delay is kept only for a newly assigned start equal to now. Otherwise, with now
		// 1900 in the example, delay -900 % 300 is 0 and the run is pushed a full interval to
		// 2200.
		if (delay < 0 || delay == 0 && !justAssigned) {
			if (auditIntervalInSecs != 0) {
				delay = auditIntervalInSecs + (delay % auditIntervalInSecs);
			} else {
				// With interval 0 and a start in the past, the next time becomes 0, so every later
				// run is due and syncs.
				delay = -nowInSecs;
			}
		}
		nextTaskStartTimeInSecs = nowInSecs + delay;
		// The time is multiplied to milliseconds only for the log message's Date.
		Date auditDate = new Date(nextTaskStartTimeInSecs * 1000);
		LOGGER.logBuilderInfo("Next execution of ", getName(), " scheduled in ", delay, " sec. at ", auditDate);
	}

	protected abstract SchedulingConfig getScheduleConfig() throws AuditExecutionException;

	protected abstract void doSync();

	private void updateUserSyncSettings(long newAuditIntervalInSecs, long newStartDateInSecs) {
		// Recomputing only on a change keeps the advanced next time across runs; otherwise a past
		// start would be re-derived from scratch on every poll.
		if (newAuditIntervalInSecs != auditIntervalInSecs || newStartDateInSecs != startDateInSecs) {
			auditIntervalInSecs = newAuditIntervalInSecs;
			startDateInSecs = newStartDateInSecs;
			LOGGER.logBuilderInfo("Settings for ", getName(), " set. [Audit Interval=", auditIntervalInSecs, "], [Start Date=", startDateInSecs, "]");
			setNextTaskStartTime(true);
		}
	}
}
