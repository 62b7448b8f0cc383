package com.jaltatia.cas.logger;

import java.lang.management.ManagementFactory;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * This class manages logger instances for use by the rest of the API.
 *
 */
public final class LoggerManager {

	/**
	 * Set by the first initializeLogger call that passes a non-null name. Later names are ignored.
	 * While it stays null, each call tries again.
	 */
	private static String logConfigFileName = null;

	/**
	 * These names must match the logger names in the Log4j configuration.
	 */
	private final static String AUDIT_LOGGER_NAME = "AuditEvent";
	private final static String SECURITY_LOGGER_NAME = "SecurityEvent";
	private final static String ALARM_LOGGER_NAME = "Alarm";
	private final static String OPERATIONS_LOGGER_NAME = "Operations";

	private LoggerManager() {

	}

	/**
	 * @param name
	 *            typically the same as the CLF tag used or something like it
	 * @param clfTag
	 *            As specified for the CLF tag
	 * @param clfProductType
	 *            As specified for the CLF product type
	 * @param configFileName
	 *            The name of the configuration file to initialize logging with
	 *            (only used as long as no configuration file has been set yet)
	 * @return a logger for <code>name</code>
	 */
	public static Logger initializeLogger(String name, String clfTag, String clfProductType, String configFileName) {
		
	
		if (logConfigFileName == null) {
			logConfigFileName = configFileName;
	
			if(logConfigFileName!=null )
			{
				// Drop the current context so the given configuration is loaded
				LoggerContext context = LoggerContext.getContext(LoggerManager.class.getClassLoader(), false, null);
				// The existing context is removed so that initialize builds a new one from this
				// file instead of returning the current one.
				LogManager.getFactory().removeContext(context);

				// The CLF tag is used as the logger context name.
				Configurator.initialize(clfTag, configFileName);
			}
			else
			{
				System.out.println("WARNING: Unable to get logger configuration file name. Application logging may not work properly!" );
				new NullPointerException().printStackTrace(System.out);
			}

						
		}

		// On common JVMs the runtime name looks like "12345@host", which gives "12345". A name
		// without '@' is used whole.
		String myPid = ManagementFactory.getRuntimeMXBean().getName().split("@", 2)[0];
		// Runs on every call and overwrites the static settings. Only loggers created after this
		// point pick them up.
		LoggerManager.configureCLFLogger(myPid, clfTag, TimeZone.getDefault(), clfProductType);

		return getLogger(name);
	}

	/**
	 * Returns a documented {@link Logger} instance for the <code>source</code>
	 * to use.
	 * 
	 * @param source
	 *            The source to associate the returned Logger with as the source
	 *            for documentation purposes
	 * @return The Logger instance
	 */
	public static Logger getLogger(String source) {
		return LoggerImpl.getLogger(source);
	}

	/**
	 * Same as getLogger(String) except that the caller chooses whether the
	 * message is automatically formatted with the source and location
	 * information.
	 * 
	 * @param source
	 *            The class to enable logging for
	 * @param formatMessage
	 *            Whether to auto format messages or not
	 * @return The Logger instance
	 */
	public static Logger getLogger(String source, boolean formatMessage) {
		return LoggerImpl.getLogger(source, formatMessage);
	}

	/**
	 * @return an {@link EventLogger} for use with configuration in Log4j2.xml.
	 */
	public static EventLogger getAuditLogger() {
		// Returns a new EventLogger on every call; nothing is cached.
		return new EventLogger(AUDIT_LOGGER_NAME);
	}

	/**
	 * @return an {@link EventLogger} for use with configuration in Log4j2.xml.
	 */
	public static EventLogger getSecurityLogger() {
		return new EventLogger(SECURITY_LOGGER_NAME);
	}

	/**
	 * @return a {@link Logger} for use with configuration in Log4j2.xml.
	 */
	public static Logger getAlarmLogger() {
		return getLogger(ALARM_LOGGER_NAME);
	}

	/**
	 * @return an {@link OperationsLogger} for use with configuration in
	 *         Log4j2.xml.
	 */
	public static OperationsLogger getOperationsLogger() {
		return new OperationsLogger(getLogger(OPERATIONS_LOGGER_NAME));
	}

	/**
	 * Static configuration of the CLF Logger properties.
	 * 
	 * @param myProcessId
	 * @param myProcessName
	 * @param myTimeZone
	 * @param myLogProductType
	 */
	public static void configureCLFLogger(String myProcessId, String myProcessName, TimeZone myTimeZone, String myLogProductType) {
		LoggerImpl.configureCLFLogger(myProcessId, myProcessName, myTimeZone, myLogProductType);
	}
}
