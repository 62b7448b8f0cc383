/*
 * Extends EventRaw with data for appointments read from an Exchange server. It adds an all-day
 * flag, a conflict flag, required and optional attendee lists, a response status string, a uid, a
 * recurring id, and creation and last-modified times. print first runs the base dump and then adds
 * these fields.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * A event class
 * 
 * 
 */
public class ExchangeAppointment extends EventRaw {

	private static final long serialVersionUID = -5575559542896414465L;

	protected boolean alldayEvent = false;

	protected boolean conflict = false;

	/**
	 * Both attendee lists start as null and are stored and returned by reference.
	 */
	protected List<Attendee> requiredAttendees = null;

	protected List<Attendee> optionalAttendees = null;

	protected String responseStatus = null;

	protected String uid = null;

	protected String recurringID = null;

	/**
	 * A java.sql.Timestamp rather than a Calendar like creationTime, so print calls its toString
	 * directly instead of going through getTime().
	 */
	private Timestamp lastModifiedTime = null;

	protected Calendar creationTime = null;

	/**
	 * Runs the base dump first so the Exchange fields follow it. Optional attendees are printed
	 * one per line; the required attendee list is not printed. The two time values are printed
	 * only when non-null.
	 */
	@Override
	public void print() {
		super.print();
		System.out.println("AlldayEvent = " + alldayEvent);

		System.out.println("IsConflict = " + conflict);

		if (this.optionalAttendees != null) {
			// A raw Iterator; each element is handed to println(Object), so its own toString
			// decides what is shown.
			Iterator iter = optionalAttendees.iterator();
			while (iter.hasNext()) {
				System.out.println(iter.next());
			}
		}

		if (this.getLastModifiedTime() != null) {
			System.out.println("LastModificationTime = "
					+ this.getLastModifiedTime().toString());
		}

		if (this.creationTime != null) {
			System.out.println("CreationTime = "
					+ this.creationTime.getTime().toString());
		}

		System.out.println("uid = " + this.uid);
		System.out.println("recurringID = " + this.recurringID);

		System.out.println("ResponseStatus = " + this.responseStatus);
	}

	public String getRecurringID() {
		return recurringID;
	}

	public void setRecurringID(String recurringID) {
		this.recurringID = recurringID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isConflict() {
		return conflict;
	}

	public void setConflict(boolean conflict) {
		this.conflict = conflict;
	}

	public void setRequiredAttendees(List<Attendee> requiredAttendees) {
		this.requiredAttendees = requiredAttendees;
	}

	public List<Attendee> getRequiredAttendees() {
		return requiredAttendees;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public Calendar getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Calendar creationTime) {
		this.creationTime = creationTime;
	}

	public boolean isAlldayEvent() {
		return alldayEvent;
	}

	public void setAlldayEvent(boolean alldayEvent) {
		this.alldayEvent = alldayEvent;
	}

	public List<Attendee> getOptionalAttendees() {
		return optionalAttendees;
	}

	public void setOptionalAttendees(List<Attendee> optionalAttendees) {
		this.optionalAttendees = optionalAttendees;
	}

	public void setLastModifiedTime(Timestamp lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public Timestamp getLastModifiedTime() {
		return lastModifiedTime;
	}

}
