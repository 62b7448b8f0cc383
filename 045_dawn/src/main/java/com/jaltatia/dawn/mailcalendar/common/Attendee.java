/*
 * A serializable record of one attendee: name, address, MeetingResponse and when the response was
 * given. All four are null until set and are stored without checks.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Date;

/**
 * An attendee of an appointment with the response the attendee last gave.
 */
public class Attendee implements Serializable {

	/**
	 * The fixed serial version keeps stored attendees readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1840377346127652205L;

	private String name = null;
	private String emailAddress = null;
	private MeetingResponse meetingResponse = null;
	private Date lastResponseTime = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public MeetingResponse getMeetingResponse() {
		return meetingResponse;
	}

	public void setMeetingResponse(MeetingResponse meetingResponse) {
		this.meetingResponse = meetingResponse;
	}

	public Date getLastResponseTime() {
		return lastResponseTime;
	}

	public void setLastResponseTime(Date lastResponseTime) {
		this.lastResponseTime = lastResponseTime;
	}

	/**
	 * Used by ExchangeAppointment.print(): "Name" <address> followed by the response.
	 */
	@Override
	public String toString() {
		return "\"" + name + "\" <" + emailAddress + "> : " + meetingResponse;
	}
}
