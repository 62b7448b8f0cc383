/*
 * A mutable record of one pre-emption window: auditId and startTime are final, while stopTime and
 * the count change as refusals arrive and the window closes.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * A time window in which an audit was kept from running (pre-empted) by other audits: from the
 * first refusal to the next grant (stop time 0 while still open), with the number of refusals.
 */
public class AuditPreemptionWindow {

	private final String auditId;
	private final long startTime;
	private long stopTime;
	/**
	 * Starts at 1 because a window exists only once its first refusal has happened; each further
	 * refusal calls incrementPreEmptionCount.
	 */
	private int preEmptionCount = 1;

	public AuditPreemptionWindow(String auditId, long startTime) {
		this.auditId = auditId;
		this.startTime = startTime;
	}

	public String getAuditId() {
		return auditId;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public void setStopTime(long stopTime) {
		this.stopTime = stopTime;
	}

	public int getPreEmptionCount() {
		return preEmptionCount;
	}

	public void incrementPreEmptionCount() {
		preEmptionCount++;
	}

	@Override
	public String toString() {
		return "AuditPreemptionWindow [auditId=" + auditId + ", startTime=" + startTime + ", stopTime=" + stopTime
				+ ", preEmptionCount=" + preEmptionCount + "]";
	}
}
