package com.jaltatia.cas.management.logging;

import java.util.Map;

import com.jaltatia.cas.common.LoggerConstants;

/**
 * Reads and changes the log levels of the log bundles at run time.
 */
public interface LogConfigManager {

	/**
	 * @throws LogConfigurationException for {@link LoggerConstants.BundleName#ALL}, which is no
	 *             single bundle
	 */
	LoggerBundle getLoggerBundle(LoggerConstants.BundleName bundleName) throws LogConfigurationException;

	/** @return the level each bundle had in the logging configuration before any change */
	Map<LoggerConstants.BundleName, LoggerConstants.LogLevel> getDefaultLogLevels();
}
