package com.jaltatia.cas.logger;

/**
 * Simple class for logging events.
 */
public class EventLogger {

	private final Logger eventLogger;

	/**
	 * @param loggerName
	 *            name of the logger to write the events to, e.g.
	 *            ("AuditEvent", "SecurityEvent")
	 */
	public EventLogger(String loggerName) {
		eventLogger = LoggerManager.getLogger(loggerName);
	}

	/**
	 * Logs the given event; a <code>null</code> event is ignored.
	 * 
	 * @param logEvent
	 */
	public void logEvent(LogEvent logEvent) {
		// A null event is dropped without logging. Fields are passed by position in this order,
		// which must match the argument layout the event code expects.
		if (logEvent != null) {
			eventLogger.logEvent(logEvent.getEventCode(), logEvent.getActor(), logEvent.getSubject(),
					logEvent.getAction(), logEvent.getOldValue(), logEvent.getNewValue(), logEvent.getFailure());
		}
	}
	
}
