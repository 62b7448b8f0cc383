package com.jaltatia.cas.logger;

import com.jaltatia.cas.logger.helper.EventCode;

/**
 * Simple class for logging audit or security events.
 * 
 *
 */
public class LogEvent {

	/**
	 * Stands in for a null failure, so getFailure() never returns null.
	 */
	private static final String NONE = "None";
	// non-mutable work flow
	private final EventCode eventCode;
	// Those who call the set functions must validate there input.
	private Object actor;
	/**
	 * Unlike failure, these fields may stay null and are passed on unchanged.
	 */
	private Object subject;
	private Object action;
	private Object oldValue;
	private Object newValue;
	private Object failure;

	/**
	 * Basic constructor with only event code initialization. The fields :
	 * Actor, Subject, Action, OldValue, NewValue, Failure will have to be set
	 * at some point to have a valid log event. For easier initialization with
	 * those values use the second constructor.
	 * 
	 * @param eventCode
	 */
	public LogEvent(EventCode eventCode) {
		// Delegates to the full constructor so that failure becomes NONE rather than null.
		this(eventCode, null, null, null, null, null, null);
	}

	/**
	 * Full constructor to initialize all the possible values.
	 * 
	 * For example:
	 * 
	 * LogEvent logEvent = new LogEvent(eventCode, "ControlLanController",
	 * "ControlLinks configuration", "Modify ControlLinks configuration", null,
	 * "Proxy=true", null);
	 * 
	 * or for simplicity:
	 * LogEvent logEvent = new LogEvent(eventCode);
	 * logEvent.setActor("ControlLanController");
	 * ...
	 * 
	 * And then the event can be logged with:
	 * 
	 * AUDIT_LOGGER.logEvent(logEvent);
	 * 
	 * @param eventCode
	 * @param actor
	 * @param subject
	 * @param action
	 * @param oldValue
	 * @param newValue
	 * @param failure
	 */
	public LogEvent(EventCode eventCode, Object actor, Object subject, Object action, Object oldValue, Object newValue,
			Object failure) {

		// The event code is not checked, so null is stored as given.
		this.eventCode = eventCode;
		this.actor = actor;
		this.subject = subject;
		this.action = action;
		this.oldValue = oldValue;
		this.newValue = newValue;
		// Don't allow Failure to be null, as that could
		// actually be a code failure that might not be easy
		// to see at first.
		this.failure = (failure == null) ? NONE : failure;
	}

	/**
	 * @return eventCode
	 */
	public final EventCode getEventCode() {
		return eventCode;
	}

	/**
	 * @return actor
	 */
	public final Object getActor() {
		return actor;
	}

	/**
	 * @param actor
	 *            the actor that is requesting an action within the subject
	 *            being acted upon.
	 * 
	 */
	public final void setActor(Object actor) {
		// Setters change this instance in place with no synchronization, so an event should be
		// completed before it is handed to a logger.
		this.actor = actor;
	}

	/**
	 * @param subject
	 *            user or resource entity that is being acted on
	 */
	public final void setSubject(Object subject) {
		this.subject = subject;
	}

	/**
	 * @return subject
	 */
	public final Object getSubject() {
		return subject;
	}

	/**
	 * @return the action
	 */
	public final Object getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public final void setAction(Object action) {
		this.action = action;
	}

	/**
	 * @return the old value
	 */
	public final Object getOldValue() {
		return oldValue;
	}

	/**
	 * @param oldValue
	 *            the old value to set
	 */
	public final void setOldValue(Object oldValue) {
		this.oldValue = oldValue;
	}

	/**
	 * @return the newValue
	 */
	public final Object getNewValue() {
		return newValue;
	}

	/**
	 * @param newValue
	 *            the new value that was set.
	 */
	public final void setNewValue(Object newValue) {
		this.newValue = newValue;
	}

	/**
	 * @return the failure
	 */
	public final Object getFailure() {
		return failure;
	}

	/**
	 * @param failure
	 *            the failure to set
	 */
	public final void setFailure(Object failure) {
		// Don't allow failure to be null, as that could
		// actually be a code failure that might not be easy
		// to see at first.
		this.failure = (failure == null) ? NONE : failure;
	}

}
