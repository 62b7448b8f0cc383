/*
 * Mutable, serializable carrier for one log level schedule that only holds values; whoever applies
 * the schedule reads the planned and original levels from the LoggerInfo entries in logBundles.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;
import java.util.List;

/**
 * A planned change of log levels: the bundles with their planned levels, when the change starts
 * and when the original levels come back (times in ms since the epoch, 0 for none), how long it
 * lasts, and the server's clock when the settings were read.
 */
public class LogScheduleSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime;
	private long endTime;
	private long duration;
	private long serverTime;
	/**
	 * Stored as given, not copied, so later changes to the caller's list show through
	 * getLogBundles.
	 */
	private List<LoggerInfo> logBundles;

	public LogScheduleSettings() {
	}

	/**
	 * Leaves serverTime at 0; it is only set through setServerTime.
	 */
	public LogScheduleSettings(long startTime, long endTime, long duration, List<LoggerInfo> logBundles) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;
		this.logBundles = logBundles;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	public List<LoggerInfo> getLogBundles() {
		return logBundles;
	}

	public void setLogBundles(List<LoggerInfo> logBundles) {
		this.logBundles = logBundles;
	}

	@Override
	public String toString() {
		// serverTime is not printed.
		return "LogScheduleSettings [startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration
				+ ", logBundles=" + logBundles + "]";
	}
}
