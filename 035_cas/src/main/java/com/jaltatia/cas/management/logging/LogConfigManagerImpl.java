/*
 * Maps each managed bundle to a fixed list of Log4j2 logger names and reads or sets their levels
 * through the current LoggerContext and Configurator. A bundle's level is read from the logger
 * config of the first name in its list, while setting a level writes every name in the list.
 * Levels are converted both ways between Log4j2 weights and LoggerConstants.LogLevel. The
 * configured levels are captured once, by the first instance made, and kept in a static map shared
 * by every later instance.
 */
package com.jaltatia.cas.management.logging;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

import com.jaltatia.cas.common.LoggerConstants;
import com.jaltatia.cas.logger.client.LogLevel;

/**
 * Log4j2 based {@link LogConfigManager}. Each bundle is a set of logger names: the application
 * ("com.jaltatia.acs", "com.jaltatia.dawn"), the CAS platform ("com.jaltatia.cas" and the
 * libraries it embeds) and the system (the root logger, which every other logger inherits from).
 */
public class LogConfigManagerImpl implements LogConfigManager {

	/**
	 * Has no ALL key, which is how getLoggerBundle rejects ALL.
	 */
	private static final Map<LoggerConstants.BundleName, List<String>> BUNDLE_LOGGERS;
	/**
	 * Volatile, so reads outside the lock see the map once rememberDefaults has published it.
	 */
	private static volatile Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> defaultLevels;

	static {
		Map<LoggerConstants.BundleName, List<String>> loggers = new EnumMap<>(LoggerConstants.BundleName.class);
		loggers.put(LoggerConstants.BundleName.APPLICATION, Arrays.asList("com.jaltatia.acs", "com.jaltatia.dawn"));
		loggers.put(LoggerConstants.BundleName.CAS,
				Arrays.asList("com.jaltatia.cas", "com.jaltatia.asm", "com.jaltatia.ustore", "com.jaltatia.weblm"));
		// The root logger's name stands for the system bundle, and setLogLevel routes it to
		// Configurator.setRootLevel.
		loggers.put(LoggerConstants.BundleName.SYSTEM, Collections.singletonList(LogManager.ROOT_LOGGER_NAME));
		BUNDLE_LOGGERS = Collections.unmodifiableMap(loggers);
	}

	public LogConfigManagerImpl() {
		rememberDefaults();
	}

	private static LoggerContext context() {
		// The cast requires the Log4j2 core implementation. With another implementation it fails
		// with ClassCastException.
		return (LoggerContext) LogManager.getContext(false);
	}

	/** The configured levels are kept the first time a manager is made, before any change. */
	private static synchronized void rememberDefaults() {
		// Only the first call records the levels. Later managers reuse that map, so levels changed
		// in between never become defaults.
		if (defaultLevels == null) {
			Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> levels = new EnumMap<>(LoggerConstants.BundleName.class);
			for (LoggerConstants.BundleName name : BUNDLE_LOGGERS.keySet()) {
				levels.put(name, currentLevel(name));
			}
			defaultLevels = Collections.unmodifiableMap(levels);
		}
	}

	private static LoggerConstants.LogLevel currentLevel(LoggerConstants.BundleName name) {
		// Only the first listed name is read. getLoggerConfig returns the nearest configured
		// ancestor when that name has no config of its own.
		String loggerName = BUNDLE_LOGGERS.get(name).get(0);
		return toLogLevel(context().getConfiguration().getLoggerConfig(loggerName).getLevel());
	}

	/** Maps a Log4j2 level to the level shown to administrators. */
	static LoggerConstants.LogLevel toLogLevel(Level level) {
		// OFF weighs 0, the lowest weight, so it must be matched before the ERROR band would take
		// it. A null level also counts as OFF.
		if (level == null || level.intLevel() == Level.OFF.intLevel()) {
			return LoggerConstants.LogLevel.OFF;
		}
		int value = level.intLevel();
		// FATAL falls into ERROR, since the administrator levels have no FATAL.
		if (value <= Level.ERROR.intLevel()) {
			return LoggerConstants.LogLevel.ERROR;
		} else if (value <= Level.WARN.intLevel()) {
			return LoggerConstants.LogLevel.WARN;
		} else if (value <= Level.INFO.intLevel()) {
			return LoggerConstants.LogLevel.INFO;
		} else if (value <= LogLevel.FINER.intLevel()) {
			return LoggerConstants.LogLevel.FINE;
		}
		return LoggerConstants.LogLevel.TRACE;
	}

	/** Maps a level shown to administrators to the Log4j2 level. */
	static Level toLog4jLevel(LoggerConstants.LogLevel level) {
		// Round trip: TRACE becomes FINEST (600), which toLogLevel reads back as TRACE. FINE
		// becomes 500, which reads back as FINE.
		switch (level) {
		case ERROR:
			return Level.ERROR;
		case WARN:
			return Level.WARN;
		case INFO:
			return Level.INFO;
		case FINE:
			return LogLevel.FINE;
		case TRACE:
			return LogLevel.FINEST;
		// Any value not listed above, such as OFF, turns the loggers off.
		default:
			return Level.OFF;
		}
	}

	@Override
	public LoggerBundle getLoggerBundle(final LoggerConstants.BundleName bundleName) throws LogConfigurationException {
		// Null for ALL or any bundle without a logger list.
		final List<String> loggerNames = BUNDLE_LOGGERS.get(bundleName);
		if (loggerNames == null) {
			throw new LogConfigurationException("No log bundle " + bundleName);
		}
		// The bundle holds no level of its own. Each getLogLevel reads the live configuration
		// again.
		return new LoggerBundle() {
			@Override
			public LoggerConstants.BundleName getName() {
				return bundleName;
			}

			@Override
			public LoggerConstants.LogLevel getLogLevel() {
				return currentLevel(bundleName);
			}

			@Override
			public void setLogLevel(String level) throws LogConfigurationException {
				LoggerConstants.LogLevel logLevel;
				try {
					// FINEST is accepted as another name for TRACE. Any other string goes through
					// fromString, and an IllegalArgumentException from it becomes the checked
					// LogConfigurationException.
					logLevel = "FINEST".equalsIgnoreCase(level) ? LoggerConstants.LogLevel.TRACE
							: LoggerConstants.LogLevel.fromString(level);
				} catch (IllegalArgumentException e) {
					throw new LogConfigurationException("Unknown log level " + level, e);
				}
				Level log4jLevel = toLog4jLevel(logLevel);
				for (String loggerName : loggerNames) {
					// The root logger is set through setRootLevel rather than by its name.
					if (LogManager.ROOT_LOGGER_NAME.equals(loggerName)) {
						Configurator.setRootLevel(log4jLevel);
					} else {
						// Setting a named logger also changes its descendants that have no level
						// of their own.
						Configurator.setLevel(loggerName, log4jLevel);
					}
				}
			}
		};
	}

	@Override
	public Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> getDefaultLogLevels() {
		// Returns a mutable copy, so callers can change it without touching the shared defaults.
		return new HashMap<>(defaultLevels);
	}
}
