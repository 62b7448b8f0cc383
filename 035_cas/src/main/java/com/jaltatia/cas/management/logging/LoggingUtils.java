/*
 * Turns administrator requests into bundle level changes through a LogConfigManager and records
 * each change in the configuration store. setLoggingLevel is the single path that changes levels:
 * reset, cancel and the schedule all go through it, so every change is both applied and stored.
 * The log schedule lives in the store and is shared by the nodes. Static fields record which
 * schedule this node applied and when, and the class lock serializes applyLogSchedule with
 * cancelLogSchedule on this node.
 */
package com.jaltatia.cas.management.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.jaltatia.cas.ac.client.response.AdminCoreResponse;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.common.LogScheduleSettings;
import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.common.LoggerInfo;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Administrator operations on the log levels: a level set here takes effect at once and is kept
 * in the configuration store, from which the node sets its levels again at start.
 */
public class LoggingUtils {

	private static final Logger LOGGER = LoggerManager.getLogger(LoggingUtils.class.getName());

	private final LogConfigManager logConfigManager;

	/** The stored log schedule whose planned levels this node has set; null when none is in force here. */
	private static LogScheduleSettings appliedSchedule;

	/** When this node set the planned levels of {@link #appliedSchedule}. */
	private static long appliedTime;

	/** How long a schedule without end time stays stored after a node set its planned levels: every running node's audit sets them by then. */
	private static final long KEEP_SCHEDULE_WITHOUT_END = 6 * LogScheduleAudit.AUDIT_INTERVAL * 1000L;

	/**
	 * Builds a LogConfigManagerImpl. The first instance of that class records the configured
	 * levels as defaults.
	 */
	public LoggingUtils() {
		this(new LogConfigManagerImpl());
	}

	public LoggingUtils(LogConfigManager logConfigManager) {
		this.logConfigManager = logConfigManager;
	}

	private static List<LoggerConstants.BundleName> bundles(LoggerConstants.BundleName bundleName) {
		List<LoggerConstants.BundleName> bundles = new ArrayList<>();
		// ALL expands to every other bundle, so ALL itself never reaches the manager, which
		// rejects it.
		if (bundleName == LoggerConstants.BundleName.ALL) {
			for (LoggerConstants.BundleName name : LoggerConstants.BundleName.values()) {
				if (name != LoggerConstants.BundleName.ALL) {
					bundles.add(name);
				}
			}
		} else {
			bundles.add(bundleName);
		}
		return bundles;
	}

	/** Sets and stores the level of one bundle, or of every bundle for ALL. */
	public AdminCoreResponse setLoggingLevel(LoggerConstants.BundleName bundleName, LoggerConstants.LogLevel level)
			throws CommonServerException {
		AdminCoreResponse response = new AdminCoreResponse();
		ConfigurationStore store = StoresHolder.getConfigurationStore();
		try {
			// Bundles are set one at a time. A failure stops the loop, leaving earlier bundles
			// changed and stored while later ones keep their levels.
			for (LoggerConstants.BundleName name : bundles(bundleName)) {
				// The level is passed as its enum name, which setLogLevel parses back.
				logConfigManager.getLoggerBundle(name).setLogLevel(level.name());
				// Stored only after the live change succeeded, under the bundle's name.
				store.saveDebugSettings(new LoggerInfo(name.name(), level));
				response.addResponseMessage(name + " log level set to " + level);
			}
		} catch (LogConfigurationException | CommonDataStoreException e) {
			LOGGER.logException(e, "Failed to set the log level of ", bundleName, " to ", level, ": ", e.getMessage());
			throw new CommonServerException("Failed to set the log level of " + bundleName + ": " + e.getMessage(), e);
		}
		return response;
	}

	/** @return the level the bundle logs at now */
	public LoggerConstants.LogLevel getLoggingLevel(LoggerConstants.BundleName bundleName) throws CommonServerException {
		try {
			return logConfigManager.getLoggerBundle(bundleName).getLogLevel();
		} catch (LogConfigurationException e) {
			throw new CommonServerException("Failed to read the log level of " + bundleName + ": " + e.getMessage(), e);
		}
	}

	/** Sets and stores every bundle's level from the logging configuration. */
	public AdminCoreResponse resetLoggingLevels() throws CommonServerException {
		AdminCoreResponse response = new AdminCoreResponse();
		// Each default goes through setLoggingLevel, so it is stored as well. The first failure
		// ends the reset with the remaining bundles unchanged.
		for (Map.Entry<LoggerConstants.BundleName, LoggerConstants.LogLevel> entry : logConfigManager.getDefaultLogLevels().entrySet()) {
			response.addResponseMessage(setLoggingLevel(entry.getKey(), entry.getValue()).getResponseMessage());
		}
		return response;
	}

	/**
	 * Drops the stored log schedule; with isSetOriginalLogLevels the bundles go back to the levels
	 * they had before the schedule.
	 */
	public AdminCoreResponse cancelLogSchedule(boolean isSetOriginalLogLevels) throws CommonServerException {
		AdminCoreResponse response = new AdminCoreResponse("Log schedule cancelled");
		ConfigurationStore store = StoresHolder.getConfigurationStore();
		// A class lock rather than an instance lock, because the schedule fields are static and
		// each audit creates its own LoggingUtils.
		synchronized (LoggingUtils.class) {
			try {
				LogScheduleSettings settings = store.getLogScheduleSettings();
				// Original levels go back only when requested and when the stored schedule lists
				// bundles.
				if (isSetOriginalLogLevels && settings != null && settings.getLogBundles() != null) {
					setScheduledLevels(settings, false, response);
				}
				// Empty settings replace the stored schedule, and this node forgets the one it
				// applied.
				store.setLogScheduleSettings(new LogScheduleSettings());
				appliedSchedule = null;
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Failed to cancel the log schedule: ", e.getMessage());
				throw new CommonServerException("Failed to cancel the log schedule: " + e.getMessage(), e);
			}
		}
		return response;
	}

	/**
	 * Applies the stored log schedule on this node as its times come: from its start time the
	 * planned levels, at its end time the original ones, which ends the schedule (a schedule
	 * without end time keeps its planned levels, and is dropped a while after they are set, so that
	 * a node started later keeps the levels it reads from the store). The stored schedule is shared by the
	 * nodes: a node whose schedule with end time was ended or cancelled on another one puts its
	 * original levels back too. Runs under the same lock as a cancel, so it never sets the planned levels again
	 * after a cancel.
	 */
	public void applyLogSchedule() throws CommonServerException {
		ConfigurationStore store = StoresHolder.getConfigurationStore();
		synchronized (LoggingUtils.class) {
			try {
				LogScheduleSettings settings = store.getLogScheduleSettings();
				// One clock reading drives every comparison in this run.
				long now = System.currentTimeMillis();
				// The end time is reached, so the schedule is cancelled with original levels
				// restored by whichever node sees it first. The lock is reentrant, so calling
				// cancelLogSchedule here does not block. Example: with an end time at noon, the
				// audit at 12:00:05 ends the schedule.
				if (settings.getEndTime() != 0 && now >= settings.getEndTime()) {
					LOGGER.logBuilderInfo("Log schedule ended: ", cancelLogSchedule(true).getResponseMessage());
				} else if (appliedSchedule != null && appliedSchedule.getStartTime() != settings.getStartTime()) {
					// A schedule without end time is only forgotten, leaving its planned levels in
					// place.
					if (appliedSchedule.getEndTime() != 0) {
						LOGGER.logBuilderInfo("Log schedule ended or cancelled on another node: original levels set again");
						setScheduledLevels(appliedSchedule, false, new AdminCoreResponse("Log schedule ended"));
					}
					appliedSchedule = null;
				} else if (appliedSchedule != null && settings.getEndTime() == 0 && now >= appliedTime + KEEP_SCHEDULE_WITHOUT_END) {
					store.setLogScheduleSettings(new LogScheduleSettings());
				}
				// Runs after the branches above, so a new schedule that is due can start in the
				// same run that forgot the old one. It starts only when nothing is applied here,
				// the start time is set and reached, and the end time is absent or still ahead.
				if (appliedSchedule == null && settings.getStartTime() != 0 && now >= settings.getStartTime()
						&& (settings.getEndTime() == 0 || now < settings.getEndTime())) {
					LOGGER.logBuilderInfo("Log schedule started: ", settings);
					setScheduledLevels(settings, true, new AdminCoreResponse("Log schedule started"));
					// Remembered only after every level was set. If setting one throws, nothing is
					// recorded and the next audit tries again.
					appliedSchedule = settings;
					appliedTime = now;
				}
			} catch (CommonDataStoreException e) {
				LOGGER.logException(e, "Failed to apply the log schedule: ", e.getMessage());
				throw new CommonServerException("Failed to apply the log schedule: " + e.getMessage(), e);
			}
		}
	}

	/** Sets the planned levels of the schedule's bundles, or their original ones; each change's message goes to the response. */
	private void setScheduledLevels(LogScheduleSettings settings, boolean planned, AdminCoreResponse response)
			throws CommonServerException {
		for (LoggerInfo bundle : settings.getLogBundles()) {
			// A bundle without a level for this direction is skipped.
			LoggerConstants.LogLevel level = planned ? bundle.getPlannedLogLevel() : bundle.getOriginalLogLevel();
			if (level != null) {
				// The stored name is turned back into a BundleName. setLoggingLevel also saves
				// each change to the store.
				response.addResponseMessage(setLoggingLevel(LoggerConstants.BundleName.fromString(bundle.getLogName()), level)
						.getResponseMessage());
			}
		}
	}
}
