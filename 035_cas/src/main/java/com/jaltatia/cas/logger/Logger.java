package com.jaltatia.cas.logger;

import com.jaltatia.cas.logger.helper.EventCode;

import java.util.TimeZone;

/**
 * Logging facade with seven levels, from Fatal (most severe) to Finest. The plain methods take a
 * single message object. The logBuilder methods take parts that are joined only after the level
 * check, so no string is built when the level is off. logException writes the parts at error but
 * the stack trace at fine, so the trace appears only when fine is enabled. logEvent writes an
 * event code with positional arguments. The hostname, process and time-zone setters change this
 * logger's record fields.
 */
public interface Logger {

	/**
	 * @return Return true if the logging of Fatal message is enabled, else
	 *         false.
	 */
	public boolean isFatalEnabled();

	/**
	 * @return Return true if the logging of Error message is enabled, else
	 *         false.
	 */
	public boolean isErrorEnabled();

	/**
	 * @return Return true if the logging of Warning message is enabled, else
	 *         false.
	 */
	public boolean isWarnEnabled();

	/**
	 * @return Return true if the logging of Info message is enabled, else
	 *         false.
	 */
	public boolean isInfoEnabled();

	/**
	 * @return Return true if the logging of Fine message is enabled, else
	 *         false.
	 */
	public boolean isFineEnabled();

	/**
	 * @return Return true if the logging of Finer message is enabled, else
	 *         false.
	 */
	public boolean isFinerEnabled();

	/**
	 * @return Return true if the logging of Finest message is enabled, else
	 *         false.
	 */
	public boolean isFinestEnabled();

	/**
	 * Simple method for String type messages without Throwable to log a Fatal
	 * message
	 * 
	 * @param aMsg
	 */
	public void fatal(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Fatal message
	 * Only for the use with more complex Exception types that form their own
	 * String message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void fatal(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Error
	 * message
	 * 
	 * @param aMsg
	 */
	public void error(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Error message
	 * Only for the use with more complex Exception types that form their own
	 * String message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void error(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Warning
	 * message
	 * 
	 * @param aMsg
	 */
	public void warn(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Warning message
	 * Only for the use with more complex Exception types that form their own
	 * String message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void warn(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Info
	 * message
	 * 
	 * @param aMsg
	 */
	public void info(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Info message Only
	 * for the use with more complex Exception types that form their own String
	 * message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void info(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Fine
	 * message
	 * 
	 * @param aMsg
	 */
	public void fine(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Fine message Only
	 * for the use with more complex Exception types that form their own String
	 * message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void fine(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Finer
	 * message
	 * 
	 * @param aMsg
	 */
	public void finer(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Finer message Only
	 * for the use with more complex Exception types that form their own String
	 * message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void finer(Object aMsg, Throwable aThrowable);

	/**
	 * Simple method for String type messages without Throwable to log a Finest
	 * message
	 * 
	 * @param aMsg
	 */
	public void finest(Object aMsg);

	/**
	 * Method for String type messages with Throwable to log a Finest message
	 * Only for the use with more complex Exception types that form their own
	 * String message (not enough for Throwing exception as CLF use cases)
	 * 
	 * @param aMsg
	 * @param aThrowable
	 */
	public void finest(Object aMsg, Throwable aThrowable);

	/**
	 * Log a Finest message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderFinest(Object... msgParts);

	/**
	 * Log a Finer message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderFiner(Object... msgParts);

	/**
	 * Log a Fine message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderFine(Object... msgParts);

	/**
	 * Log a Info message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderInfo(Object... msgParts);

	/**
	 * Log a Warning message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderWarn(Object... msgParts);

	/**
	 * Log a Error message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderError(Object... msgParts);

	/**
	 * Log a Fatal message with simultaneous checking if loggable, which saves
	 * StringBuilder creation and message concatenation if the level wasn't
	 * logged
	 * 
	 * @param msgParts
	 */
	public void logBuilderFatal(Object... msgParts);

	/**
	 * Method to handle Exceptions nicely - msgParts are logged at level Error
	 * with the callers method/linenumber next to it for the error() message
	 * parts. Exception stack trace is logged on the fine() call together with a
	 * generic message
	 * 
	 * @param exception
	 * @param msgParts
	 */
	public void logException(Throwable exception, Object... msgParts);

	/**
	 * Log a Custom Message and a state change basically using the
	 * CommonLogEvent
	 * 
	 * @param eventCode
	 * @param aArgument
	 */
	public void logEvent(EventCode eventCode, Object... aArgument);

	/**
	 * Log a Custom Message and a state change with exception for useful info
	 * 
	 * @param eventCode
	 * @param aThrowable
	 * @param aArgument
	 */
	public void logEvent(EventCode eventCode, Throwable aThrowable, Object... aArgument);

	/**
	 * set the hostname value.
	 * 
	 * @param hostname
	 */
	public void setHostname(String hostname);

	/**
	 * @return hostname
	 */
	public String getHostname();

	/**
	 * set the process ID for the current log event for the instance
	 * 
	 * @param processId
	 */
	public void setProcessId(String processId);

	/**
	 * @return process id
	 */
	public String getProcessId();

	/**
	 * set the process NAME for the current log event for the instance
	 * 
	 * @param processName
	 */
	public void setProcessName(String processName);

	/**
	 * @return process name
	 */
	public String getProcessName();

	/**
	 * set the logProductType to the value of the Application log record format
	 * 
	 * @param logProductType
	 */
	public void setLogProductType(String logProductType);

	/**
	 * @return logProductType
	 */
	public String getLogProductType();

	/**
	 * set the timezone if not the tz from the system default
	 * 
	 * @param tz
	 */
	public void setTimeZone(TimeZone tz);

	/**
	 * @return time zone
	 */
	public TimeZone getTimeZone();

}
