package com.jaltatia.cas.oamp.client.logging;

import com.jaltatia.cas.ac.client.reflect.Reflection;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.oamp.common.dto.LogRetentionSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Model class that holds state of the Logging Management GUI.
 */
public class LogMgmtModel implements Reflection {

	/**
	 * Current level per bundle. The constructor fills every BundleName, ALL included, with WARN.
	 * getLowestLogLevel calls ordinal() on each entry without a null check, so setLogLevel must
	 * never store a null level.
	 */
	private final Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> loggerMap = 
		new HashMap<LoggerConstants.BundleName, LoggerConstants.LogLevel>();
	/**
	 * Filled only through setDefaultLogLevels. A bundle never given a default yields null from
	 * getDefaultLogLevel.
	 */
	private final Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> defaultLogLevels = 
		new HashMap<LoggerConstants.BundleName, LoggerConstants.LogLevel>();
	private LogRetentionSettings retentionSettings;
	private LogScheduleSettings logScheduleSettings = new LogScheduleSettings();
	private long timeDifference;
    
	public LogMgmtModel() {
		for (LoggerConstants.BundleName name : LoggerConstants.BundleName.values()) {
			loggerMap.put(name, LoggerConstants.LogLevel.WARN);
		}
	}

	public void setDefaultLogLevels( 
			Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> defaultLogLevels) {
		// putAll merges, so defaults for bundles missing from the new map keep their earlier
		// value.
		this.defaultLogLevels.putAll(defaultLogLevels);
	}
	
	public LoggerConstants.LogLevel getDefaultLogLevel(LoggerConstants.BundleName bundleName) {
		return defaultLogLevels.get(bundleName);
	}

	/**
	 * Sets the log level
	 * @param bundleName Name of the bundle
	 * @param newLevel log level 
	 */
	public void setLogLevel(LoggerConstants.BundleName bundleName, LoggerConstants.LogLevel newLevel) {
		
		loggerMap.put(bundleName, newLevel);
		 
	}
	
	/**
	 * Gets the log levels of the selected bundle.
	 * @param bundleName the name of selected bundle
	 * @return the log level of selected beans
	 */
	
	public LoggerConstants.LogLevel getLogLevel(LoggerConstants.BundleName bundleName) {
		// ALL keeps no level of its own. It reports the most detailed level held by any real
		// bundle.
		if (LoggerConstants.BundleName.ALL == bundleName) {
			return getLowestLogLevel();
		} else {
			return loggerMap.get(bundleName);
		}
	}

	/**
	 * Gets the current log retention settings
	 * @return current log settings
	 */
	public LogRetentionSettings getRetentionSettings() {
		return retentionSettings;
	}

	/**
	 * Sets the log retention
	 * @param retentionSettings the log retention settings
	 */
	public void setRetentionSettings(LogRetentionSettings retentionSettings) {
		this.retentionSettings = retentionSettings;
	}

	/**
	 * Returns the lowest (the most greater detail) defined log level for beans
	 * @return lowest level
	 */
	
	private LoggerConstants.LogLevel getLowestLogLevel() {
		
		// Starts at the last LogLevel and keeps the smallest ordinal found, skipping ALL. If two
		// bundles hold ordinals 3 and 1, the level at ordinal 1 is returned.
		int lowestOrdinal = LoggerConstants.LogLevel.values().length - 1;
		LoggerConstants.BundleName logger;
		for (LoggerConstants.BundleName bundle : LoggerConstants.BundleName.values()) {
			logger = bundle;
			if (logger != LoggerConstants.BundleName.ALL &&
					loggerMap.get(logger).ordinal() < lowestOrdinal) {
				lowestOrdinal = loggerMap.get(logger).ordinal();
			}	
		}
		
		return LoggerConstants.LogLevel.values()[lowestOrdinal];
	
	}
	
	public LogScheduleSettings getLogScheduleSettings() {
		return logScheduleSettings;
	}

	public void setLogScheduleSettings(
			LogScheduleSettings productLoggingIntervalSchedule) {
		this.logScheduleSettings = productLoggingIntervalSchedule;
	}

	/**
	 * Checks if log scheduling settings are set
	 * @return true if scheduled settings are on
	 */
	public boolean isLogSchedulingActive() {
		// A time of zero means unset, so either time being non-zero counts as active.
		return logScheduleSettings.getStartTime() != 0
				|| logScheduleSettings.getEndTime() != 0;
	}

	/**
	 * Checks if the scheduled log levels are currently in effect
	 * @return true if start and end times are set and the start time has passed
	 */
	public boolean isPlannedLogLevelsTemporarilySet() {
		// Subtracting timeDifference moves the client clock onto server time before the
		// comparison. A client clock of 10000 with a difference of 2000 is compared as 8000.
		return logScheduleSettings.getStartTime() != 0
		&& logScheduleSettings.getEndTime() != 0 &&
		System.currentTimeMillis()
			- timeDifference > logScheduleSettings.getStartTime();
	}

	/**
	 * Sets the difference between client and server time
	 * @param currentTime
	 */
	public void setTimeDifference(long currentTime) {
		timeDifference = currentTime;
	}

	public long getTimeDifference() {
		return timeDifference;
	}
}
