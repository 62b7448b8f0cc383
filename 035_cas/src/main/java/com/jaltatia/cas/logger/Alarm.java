package com.jaltatia.cas.logger;

import com.jaltatia.cas.logger.helper.EventCode;

/**
 * Deduplicates alarm events so that repeated raise or clear calls log at most one event per state
 * change. Every state-changing method is synchronized, so the check and the update happen under
 * the instance lock.
 */
public class Alarm {

	private static final Logger LOGGER = LoggerManager.getLogger(Alarm.class.getName());
	private static final Logger ALARM_LOGGER = LoggerManager.getAlarmLogger();
	/**
	 * All states an alarm could possibly be in
	 */
	private static enum State {
		/**
		 * NOTSET lets both the first raise and the first clear through. A clear is logged even if
		 * the alarm was never raised.
		 */
		NOTSET, RAISED, CLEAR
	}

	private State alarmState;
	private final EventCode raiseCode;
	private final EventCode clearCode;
	private final Logger alarmLogger;

	public Alarm(EventCode raiseCode, EventCode clearCode) {
		this(raiseCode, clearCode, ALARM_LOGGER);
	}

	/**
	 * @param raiseCode
	 * @param clearCode
	 * @param alarmLogger
	 *            The alarm logger to use to log to the alarm. This allows
	 *            customization of the log file and loggers to use with this
	 *            {@link Alarm} instance.
	 */
	public Alarm(EventCode raiseCode, EventCode clearCode, Logger alarmLogger) {
		this.raiseCode = raiseCode;
		this.clearCode = clearCode;
		this.alarmLogger = alarmLogger;
		this.alarmState = State.NOTSET;
	}

	/**
	 * Method to raise the alarm - raises the alarm only if it is not already
	 * raised
	 * 
	 * @param params
	 *            The parameters/arguments to log with this raise request
	 */
	public synchronized void raise(Object... params) {

		// Checked and raised under the same lock, so two threads cannot both log a raise event.
		if (!isAlarmRaised()) {
			forceRaise(params);
		} else {
			LOGGER.logBuilderFine("Suppressed raising alarm ", raiseCode, " as it is already raised.");
		}
	}

	/**
	 * Method to raise the alarm - raises the alarm only if it is not already
	 * raised. It also records the given {@link Throwable}
	 * 
	 * @param throwable
	 *            The throwable that is associated with the raising of this
	 *            alarm - may be <code>null</code>
	 * @param params
	 *            The parameters/arguments to log with this raise request
	 */
	public synchronized void raise(Throwable throwable, Object... params) {

		if (!isAlarmRaised()) {
			forceRaise(throwable, params);
		} else {
			LOGGER.logBuilderFine("Suppressed raising alarm ", raiseCode, " as it is already raised.");
		}
	}

	/**
	 * Method to strictly force the alarm to be raised even if it is already
	 * raised
	 * 
	 * @param params
	 *            The parameters/arguments to log with this raise request
	 */
	public synchronized void forceRaise(Object... params) {
		// The state is set before logging. If logEvent throws, the alarm still counts as RAISED
		// and later raise() calls are suppressed.
		alarmState = State.RAISED;
		alarmLogger.logEvent(raiseCode, params);
	}

	/**
	 * Method to strictly force the alarm to be raised even if it is already
	 * raised. It also records the given {@link Throwable}
	 * 
	 * @param throwable
	 *            The throwable that is associated with the raising of this
	 *            alarm - may be <code>null</code>
	 * @param params
	 *            The parameters/arguments to log with this raise request
	 */
	public synchronized void forceRaise(Throwable throwable, Object... params) {
		alarmState = State.RAISED;
		alarmLogger.logEvent(raiseCode, throwable, params);
	}

	/**
	 * Clears the alarm if and only if the alarm does not currently have the
	 * state of having been set as CLEAR
	 * 
	 * @param params
	 *            The parameters/arguments to log with this clear request
	 */
	public synchronized void clear(Object... params) {
		// Only clear if it is not already cleared
		if (!alarmState.equals(State.CLEAR)) {
			alarmState = State.CLEAR;
			alarmLogger.logEvent(clearCode, params);
		} else {
			// The raise code is logged as the alarm's identity; the clear code is added for
			// context.
			LOGGER.logBuilderFine("Suppressed clearing alarm ", raiseCode, " (clear code ", clearCode,
					") as it is already cleared.");
		}
	}
	
	public synchronized boolean isAlarmRaised() {
		// Only RAISED counts as raised, so NOTSET and CLEAR both let raise() through.
		return State.RAISED.equals(alarmState);
	}
}
