/*
 * Mutable bean for one audit's settings: an enabled flag, a flag allowing manual runs, a maximum
 * run length in hours and a batch size. Nothing validates the values, so the numbers stay 0, the
 * flags false and the name null until their setters run.
 */
package com.jaltatia.acs.domain;

/**
 * Run settings of a long-running audit (e.g. the contact integrity audit).
 */
public class AuditConfiguration {

	private String auditName;
	private boolean enabled;
	private boolean manualRunEnabled;
	private int maxRunningHours;
	private int batchSize;

	public String getAuditName() {
		return auditName;
	}

	public void setAuditName(String auditName) {
		this.auditName = auditName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isManualRunEnabled() {
		return manualRunEnabled;
	}

	public void setManualRunEnabled(boolean manualRunEnabled) {
		this.manualRunEnabled = manualRunEnabled;
	}

	public int getMaxRunningHours() {
		return maxRunningHours;
	}

	public void setMaxRunningHours(int maxRunningHours) {
		this.maxRunningHours = maxRunningHours;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

}
