/*
 * Checked exception holding a message and cause; ScheduledDailyAudit's getScheduleConfig declares
 * it, and a caught one skips that run.
 */
package com.jaltatia.cas.application;

public class AuditExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
