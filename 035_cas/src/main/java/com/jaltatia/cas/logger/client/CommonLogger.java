/*
 * Wraps one Log4j2 logger so that each entry carries the host, process, product and time zone data
 * held on this instance. Every level method and logEvent funnel into log. log checks the level
 * first, builds a LogRecordJDO from the current field values and the message, stamps it with the
 * syslog severity from LogLevel.toSyslogSeverity, and passes it to Log4j2 inside an ObjectMessage.
 * The setters should run before logging, since each record reads the fields at the moment of the
 * call. Entries made earlier are built with null for any field not yet set.
 */
package com.jaltatia.cas.logger.client;

import java.util.TimeZone;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ObjectMessage;

import com.jaltatia.cas.logger.helper.EventCode;
import com.jaltatia.cas.logger.helper.EventMsg;
import com.jaltatia.cas.logger.helper.LogRecordJDO;

/**
 * Common logging format (CLF) logger over a Log4j2 logger. Every entry goes to Log4j2 as an
 * {@link ObjectMessage} holding a {@link LogRecordJDO} with the host, process and product data of
 * this logger and the syslog severity of the level, which {@link StandardFormatter} writes out;
 * other layouts print the message text itself.
 */
public class CommonLogger {

    /**
     * Target Log4j2 logger. The context fields below are plain mutable fields that every log call
     * reads again.
     */
    private final Logger logger;
    private String hostname;
    private String processId;
    private String processName;
    private String logProductType;
    private TimeZone timeZone;

    /**
     * Protected, so callers outside the package and its subclasses get instances through
     * getLogger.
     */
    protected CommonLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * @param name the Log4j2 logger name (a package or class name)
     * @return a new CommonLogger writing to that Log4j2 logger
     */
    public static CommonLogger getLogger(String name) {
        // Each call returns a new wrapper with unset context fields, even for a name already used.
        // Log4j2 itself hands back the same underlying logger for the same name.
        return new CommonLogger(LogManager.getLogger(name));
    }

    public boolean isEnabledFor(Level level) {
        // Log4j2 compares integer weights, so the custom FINE, FINER and FINEST levels are judged
        // like standard ones against the configured level.
        return logger.isEnabled(level);
    }

    public boolean isInfoEnabled() {
        return isEnabledFor(LogLevel.INFO);
    }

    public boolean isFineEnabled() {
        return isEnabledFor(LogLevel.FINE);
    }

    public boolean isFinerEnabled() {
        return isEnabledFor(LogLevel.FINER);
    }

    public boolean isFinestEnabled() {
        return isEnabledFor(LogLevel.FINEST);
    }

    /**
     * The level methods differ only in the level they pass to log. A null throwable just logs the
     * entry without a stack trace.
     */
    public void fatal(Object message, Throwable throwable) {
        log(LogLevel.FATAL, message, throwable);
    }

    public void error(Object message, Throwable throwable) {
        log(LogLevel.ERROR, message, throwable);
    }

    public void warn(Object message, Throwable throwable) {
        log(LogLevel.WARN, message, throwable);
    }

    public void info(Object message, Throwable throwable) {
        log(LogLevel.INFO, message, throwable);
    }

    public void fine(Object message, Throwable throwable) {
        log(LogLevel.FINE, message, throwable);
    }

    public void finer(Object message, Throwable throwable) {
        log(LogLevel.FINER, message, throwable);
    }

    public void finest(Object message, Throwable throwable) {
        log(LogLevel.FINEST, message, throwable);
    }

    /**
     * Logs the event message of the code, with its arguments, at the level the code carries.
     */
    public void logEvent(EventCode eventCode, Throwable throwable, Object... arguments) {
        // A code without its own level logs at INFO.
        Level level = eventCode.getLogLevel() != null ? eventCode.getLogLevel() : LogLevel.INFO;
        // A null varargs array, from an explicit null argument, selects the constructor without
        // arguments. An empty array still takes the constructor with arguments.
        EventMsg message = arguments == null ? new EventMsg(eventCode) : new EventMsg(eventCode, arguments);
        log(level, message, throwable);
    }

    /**
     * Writes one entry if the level is enabled.
     */
    public void log(Level level, Object message, Throwable throwable) {
        // Returns before any record is built when the level is disabled. Callers can still guard
        // costly message building with the isXxxEnabled checks.
        if (!logger.isEnabled(level)) {
            return;
        }
        // A null message is replaced by the string "null" before it goes into the record.
        LogRecordJDO record = new LogRecordJDO(hostname, processName, processId, logProductType, timeZone,
                message == null ? "null" : message);
        // Example: WARN gives severity 4 and FINER gives 7.
        record.setSeverity(LogLevel.toSyslogSeverity(level));
        // ObjectMessage keeps the record object itself, so a layout that knows LogRecordJDO can
        // read its fields. Other layouts print its string form.
        logger.log(level, new ObjectMessage(record), throwable);
    }

    /**
     * Changes only entries logged after this call, because each record copies the fields when it
     * is built.
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setLogProductType(String logProductType) {
        this.logProductType = logProductType;
    }

    public String getLogProductType() {
        return logProductType;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
