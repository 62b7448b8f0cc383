package com.jaltatia.cas.logger;

import com.jaltatia.cas.logger.client.CommonLogger;
import com.jaltatia.cas.logger.client.LogLevel;
import com.jaltatia.cas.logger.helper.EventCode;

import java.util.TimeZone;

/**
 * Thin wrapper implementation around a {@link CommonLogger}.
 * 
 *
 */
public final class LoggerImpl extends LoggerExtensions {
	// logger's and level settings for the current logger instance
	private CommonLogger clfLogger;
	/**
	 * These are copied into the CommonLogger only when a LoggerImpl is constructed. Calling
	 * configureCLFLogger afterwards does not change loggers that already exist.
	 */
	private static String processId;
	private static String processName;
	private static TimeZone timeZone;
	private static String logProductType;
	/**
	 * File-name prefix used to skip this class's own frames when finding the caller.
	 */
	private static final String CLASS_NAME = LoggerImpl.class.getSimpleName();
	
	// If there is no system property set whether to show the line numbers or not then the default will be true
	private boolean showLineNumner = Boolean.parseBoolean(System.getProperty("oamp.log.showlinenumber", Boolean.toString(true)));
	
	private final boolean formatMessage;
	private final String source;

	/**
	 * Wraps the given CommonLogger as is. A null logger is skipped by initClfLogger, and
	 * formatting is always on.
	 */
	public LoggerImpl(String source, CommonLogger logger) {
		this.source = source;
		clfLogger = logger;
		formatMessage = true;
		initClfLogger();
	}

	private void initClfLogger() {
		if (clfLogger != null) {
			clfLogger.setProcessId(LoggerImpl.processId);
			clfLogger.setProcessName(LoggerImpl.processName);
			clfLogger.setTimeZone(LoggerImpl.timeZone);
			clfLogger.setLogProductType(LoggerImpl.logProductType);
		}
	}

	private LoggerImpl(String loggerName, boolean formatMessage) {
		this.formatMessage = formatMessage;
		this.source = loggerName;

		// The CommonLogger is looked up by package: "a.b.Foo" uses "a.b", and a name without a dot
		// is used whole. The full name is still kept as source for the "<source>" prefix.
		int lastDot = loggerName.lastIndexOf('.');
		if (lastDot != -1) {
			String pkg = loggerName.substring(0, lastDot);
			clfLogger = CommonLogger.getLogger(pkg);
		} else {
			clfLogger = CommonLogger.getLogger(loggerName);
		}
		initClfLogger();
	}

	/**
	 * Static configuration of the CLF Logger properties.
	 * 
	 * @param myProcessId
	 * @param myProcessName
	 * @param myTimeZone
	 * @param myLogProductType
	 */
	public static void configureCLFLogger(String myProcessId, String myProcessName, TimeZone myTimeZone,
			String myLogProductType) {

		LoggerImpl.processId = myProcessId;
		LoggerImpl.processName = myProcessName;
		LoggerImpl.timeZone = myTimeZone;
		LoggerImpl.logProductType = myLogProductType;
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
	public static LoggerImpl getLogger(String source) {
		// Creates a new instance on every call; nothing is cached.
		return new LoggerImpl(source, true);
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
	public static LoggerImpl getLogger(String source, boolean formatMessage) {
		return new LoggerImpl(source, formatMessage);
	}

	@Override
	public boolean isFatalEnabled() {
		return clfLogger.isEnabledFor(LogLevel.FATAL);
	}

	@Override
	public boolean isErrorEnabled() {
		return clfLogger.isEnabledFor(LogLevel.ERROR);
	}

	@Override
	public boolean isWarnEnabled() {
		return clfLogger.isEnabledFor(LogLevel.WARN);
	}

	@Override
	public boolean isInfoEnabled() {
		return clfLogger.isInfoEnabled();
	}

	@Override
	public boolean isFineEnabled() {
		return clfLogger.isFineEnabled();
	}

	@Override
	public boolean isFinerEnabled() {
		return clfLogger.isFinerEnabled();
	}

	@Override
	public boolean isFinestEnabled() {
		return clfLogger.isFinestEnabled();
	}

	@Override
	public void fatal(Object aMsg) {
		// A null throwable means the message is logged without a stack trace.
		fatal(aMsg, null);
	}

	@Override
	public void fatal(Object aMsg, Throwable aThrowable) {
		if (isFatalEnabled()) {
			clfLogger.fatal(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void error(Object aMsg) {
		error(aMsg, null);
	}

	@Override
	public void error(Object aMsg, Throwable aThrowable) {
		if (isErrorEnabled()) {
			clfLogger.error(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void warn(Object aMsg) {
		warn(aMsg, null);
	}

	@Override
	public void warn(Object aMsg, Throwable aThrowable) {
		if (isWarnEnabled()) {
			clfLogger.warn(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void info(Object aMsg) {
		info(aMsg, null);
	}

	@Override
	public void info(Object aMsg, Throwable aThrowable) {
		if (isInfoEnabled()) {
			clfLogger.info(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void fine(Object aMsg) {
		fine(aMsg, null);
	}

	@Override
	public void fine(Object aMsg, Throwable aThrowable) {
		if (isFineEnabled()) {
			clfLogger.fine(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void finer(Object aMsg) {
		finer(aMsg, null);
	}

	@Override
	public void finer(Object aMsg, Throwable aThrowable) {
		if (isFinerEnabled()) {
			clfLogger.finer(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void finest(Object aMsg) {
		finest(aMsg, null);
	}

	@Override
	public void finest(Object aMsg, Throwable aThrowable) {
		if (clfLogger.isFinestEnabled()) {
			clfLogger.finest(formatLogMessage(aMsg), aThrowable);
		}
	}

	@Override
	public void logEvent(EventCode eventCode, Object... aArgument) {
		logEvent(eventCode, null, aArgument);
	}

	@Override
	public void logEvent(EventCode eventCode, Throwable aThrowable, Object... aArgument) {
		// Events skip the level check and message formatting and go straight to the CommonLogger.
		clfLogger.logEvent(eventCode, aThrowable, aArgument);
	}

	@Override
	public void setHostname(String hostname) {
		clfLogger.setHostname(hostname);
	}

	@Override
	public String getHostname() {
		return clfLogger.getHostname();
	}

	@Override
	public void setProcessId(String processId) {
		clfLogger.setProcessId(processId);
	}

	@Override
	public String getProcessId() {
		return clfLogger.getProcessId();
	}

	@Override
	public void setProcessName(String processName) {
		clfLogger.setProcessName(processName);
	}

	@Override
	public String getProcessName() {
		return clfLogger.getProcessName();
	}

	@Override
	public void setLogProductType(String logProductType) {
		clfLogger.setLogProductType(logProductType);
	}

	@Override
	public String getLogProductType() {
		return clfLogger.getLogProductType();
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		clfLogger.setTimeZone(timeZone);
	}

	@Override
	public TimeZone getTimeZone() {
		return clfLogger.getTimeZone();
	}

	private String formatLogMessage(Object message) {
		if (!formatMessage) {
			// Unformatted mode passes the message text through with no source or location.
			return String.valueOf(message);
		}
		
		// If the auto format message showing the source and line number has been disabled 
		// show just the source location
		if(!showLineNumner) {
			// The <source> is the name this logger was created for
			StringBuilder sb = new StringBuilder();
			// For example "<com.x.Foo> started" for a logger created for "com.x.Foo".
			sb.append("<").append(source).append("> ").append(message);
			return sb.toString();
		}

		Thread t = Thread.currentThread();
		StringBuilder sb = new StringBuilder();

		// The callers name will be used for the message to identify
		// where the log was from
		String callersName = "";
		// The line number for the log call
		int lineNumber = 0;

		// The first frame is Thread.getStackTrace itself, so it is always skipped.
		boolean skipHead = true;

		// Walks past the logger's own frames to the first caller frame. If every frame is skipped,
		// the prefix is "(:0) ". A typical result is "(Alarm.java:154) text".
		for (StackTraceElement ste : t.getStackTrace()) {

			// Ignore first Thread.getStackTrace() and
			// the current logger trace elements
			// as they can be found in the rest of the trace calls.
			if (skipHead) {
				skipHead = false;
			} else if (!ignoreStackElement(ste)) {
				// Assign the callers name and line number
				callersName = ste.getFileName();
				lineNumber = ste.getLineNumber();
				break;
			}
		}

		// Concat the "(<callers file> : <line number>)" to the log
		sb.append("(").append(callersName).append(":");
		sb.append(lineNumber);
		sb.append(") ");
		sb.append(message);

		return sb.toString();
	}

	/**
	 * 
	 * @param ste
	 * @return <code>true</code> if this {@link StackTraceElement} should be
	 *         ignored (ie: it is an internal trace element that will only show
	 *         useless logger helper method calls on the log trace)
	 */
	@Override
	protected boolean ignoreStackElement(StackTraceElement ste) {
		// The prefix match also covers nested classes compiled from LoggerImpl.java.
		if (ste.getFileName().startsWith(CLASS_NAME)) {
			return true;
		}

		// Also skips LoggerExtensions frames, since the public log calls pass through both
		// classes.
		return super.ignoreStackElement(ste);
	}
}
