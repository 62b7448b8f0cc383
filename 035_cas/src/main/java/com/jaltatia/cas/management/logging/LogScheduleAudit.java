/*
 * Periodic audit that applies the stored log schedule on this node. It runs a fixed number of
 * seconds apart, whatever date is passed in. A CommonServerException from a run is logged and not
 * rethrown.
 */
package com.jaltatia.cas.management.logging;

import java.util.Date;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * Applies the stored log schedule on this node ({@link LoggingUtils#applyLogSchedule()}), every
 * {@value #AUDIT_INTERVAL} seconds.
 */
public class LogScheduleAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(LogScheduleAudit.class.getName());

	/**
	 * Also sets the keep time in LoggingUtils for schedules without end, which is six of these
	 * intervals.
	 */
	static final long AUDIT_INTERVAL = 10L;

	private final LoggingUtils loggingUtils = new LoggingUtils();

	public LogScheduleAudit(AuditManager auditManager) {
		super("Log schedule", auditManager);
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return AUDIT_INTERVAL;
	}

	@Override
	protected void runAudit() {
		try {
			loggingUtils.applyLogSchedule();
		} catch (CommonServerException e) {
			LOGGER.logException(e, "Log schedule audit failed: ", e.getMessage());
		}
	}
}
