/*
 * Handle for reading and changing the level of one named group of loggers. The new level is given
 * as a string, and a name that is not a level is reported by a checked exception.
 */
package com.jaltatia.cas.management.logging;

import com.jaltatia.cas.common.LoggerConstants;

/**
 * A group of loggers whose level is managed as one (application, CAS platform, system).
 */
public interface LoggerBundle {

	LoggerConstants.BundleName getName();

	/** @return the level the bundle's loggers log at now */
	LoggerConstants.LogLevel getLogLevel();

	/**
	 * @param level a {@link LoggerConstants.LogLevel} name (FINEST is taken as TRACE)
	 * @throws LogConfigurationException when the name is not a level
	 */
	void setLogLevel(String level) throws LogConfigurationException;
}
