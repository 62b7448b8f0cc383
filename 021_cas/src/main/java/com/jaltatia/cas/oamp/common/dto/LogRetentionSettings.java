/*
 * Holds a log-retention on/off flag and a retention period as a serializable value object whose
 * equality and hash cover exactly those two fields.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

@SuppressWarnings("serial")
public class LogRetentionSettings implements Serializable {
	private static final long serialVersionUID = -3380238308202453687L;
	/**
	 * Both fields are package-private, so code in the same package can change them without the
	 * setters.
	 */
	boolean enabled;
	int retentionPeriod;

	public LogRetentionSettings() {
	}

	/**
	 * The second argument is stored as retentionPeriod, whatever its parameter name.
	 */
	public LogRetentionSettings(boolean enabled, int rotationPeriod) {
		this.enabled = enabled;
		this.retentionPeriod = rotationPeriod;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getRetentionPeriod() {
		return retentionPeriod;
	}

	public void setRetentionPeriod(int retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. For example,
		// enabled with period 7 gives 31*(31+1231)+7 = 39129.
		result = prime * result + ((enabled) ? 1231 : 1237);
		result = prime * result + retentionPeriod;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		LogRetentionSettings other = (LogRetentionSettings) obj;
		if (enabled != other.enabled)
			return false;
		if (retentionPeriod != other.retentionPeriod)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LogRetentionSettings [enabled=" + enabled + ", retentionPeriod=" + retentionPeriod + "]";
	}
}
