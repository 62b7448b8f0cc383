/*
 * Drains the counters of the given ACSPerfPeg once per interval and logs the snapshot as one info
 * line on the com.jaltatia.acs.perf logger.
 */
package com.jaltatia.acs.audit.perf;

import java.util.Date;
import java.util.Map;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Audit that writes the performance pegs to the performance log every interval (default 15
 * minutes) and starts the next interval from zero.
 */
public class ACSPerfLog extends AbstractAudit {

	private static final Logger PERF_LOGGER = LoggerManager.getLogger("com.jaltatia.acs.perf");
	/**
	 * Read once at class load; a missing or non-numeric property gives 900 s, and the first run
	 * also waits one full interval.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.perflog.intervalSecs", 900L);

	private final ACSPerfPeg acsPerfPeg;

	public ACSPerfLog(ACSPerfPeg acsPerfPeg, AuditManager auditManager) {
		super("ACS performance log", auditManager);
		this.acsPerfPeg = acsPerfPeg;
	}

	@Override
	protected long getInitialDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		// Reading and zeroing happen in the same call, so each logged line covers only the counts
		// since the previous run.
		Map<String, Long> pegs = acsPerfPeg.snapshotAndReset();
		PERF_LOGGER.logBuilderInfo("ACS performance pegs for the last ", INTERVAL_SECS, " s: ", pegs);
	}
}
