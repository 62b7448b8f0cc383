/*
 * Mutable, serializable record of one log bundle's levels; the three LogLevel fields let a
 * schedule set the planned level and later restore the original one, while logLevel shows the
 * level in force.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;

/**
 * One log bundle in the log level schedule: its name (a {@link LoggerConstants.BundleName} text),
 * its current level, the level it had before the schedule and the level the schedule sets.
 */
public class LoggerInfo implements Serializable {

	/**
	 * Fixed UID; the enum fields serialize by constant name, so renaming a LogLevel constant
	 * breaks reading older copies.
	 */
	private static final long serialVersionUID = 1L;

	private String logName;
	private LoggerConstants.LogLevel logLevel;
	private LoggerConstants.LogLevel originalLogLevel;
	private LoggerConstants.LogLevel plannedLogLevel;

	public LoggerInfo() {
	}

	/**
	 * Sets only name and current level; originalLogLevel and plannedLogLevel stay null until their
	 * setters run, so readers must allow null.
	 */
	public LoggerInfo(String logName, LoggerConstants.LogLevel logLevel) {
		this.logName = logName;
		this.logLevel = logLevel;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public LoggerConstants.LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LoggerConstants.LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public LoggerConstants.LogLevel getOriginalLogLevel() {
		return originalLogLevel;
	}

	public void setOriginalLogLevel(LoggerConstants.LogLevel originalLogLevel) {
		this.originalLogLevel = originalLogLevel;
	}

	public LoggerConstants.LogLevel getPlannedLogLevel() {
		return plannedLogLevel;
	}

	public void setPlannedLogLevel(LoggerConstants.LogLevel plannedLogLevel) {
		this.plannedLogLevel = plannedLogLevel;
	}

	@Override
	public String toString() {
		return "LoggerInfo [logName=" + logName + ", logLevel=" + logLevel + ", originalLogLevel=" + originalLogLevel
				+ ", plannedLogLevel=" + plannedLogLevel + "]";
	}
}
