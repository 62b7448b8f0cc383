/*
 * Represents one event attendee by person ID, email address, byte acceptance and attendance codes,
 * a required flag and first and last names. Identity rests on the person ID alone. Two
 * participants with the same ID but different responses are therefore equal and land in the same
 * hash bucket. One constructor copies from an EventParticipantBackUp, and toString gives a
 * colon-joined summary.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

public class EventParticipant implements Serializable {

	
	private static final long serialVersionUID = 2889366966654651825L;
	
	private long participantPersonID;
	private String participantEmailAddress;
	private byte acceptance;
	private byte attendance;
	private boolean required;
	private String participantFirstName;
	private String participantLastName;
	
	public EventParticipant(){
		
	}
	
	/**
	 * The email address is not a parameter and stays null until setParticipantEmailAddress is
	 * called.
	 */
	public EventParticipant(long participantPersonID, byte acceptance, byte attendance, boolean required, String pFirstName, String pLastName){
		this.participantPersonID = participantPersonID;
		this.acceptance = acceptance;
		this.attendance = attendance;
		this.required = required;
		this.participantFirstName = pFirstName;
		this.participantLastName = pLastName;
	}
	
	/**
	 * Copies the email address, both names, attendance, acceptance and the required flag from the
	 * backup.
	 */
	public EventParticipant(EventParticipantBackUp participantBackUp){
		setParticipantEmailAddress(participantBackUp.getParticipantEmailAddress());
		setParticipantFirstName(participantBackUp.getParticipantFirstName());
		setParticipantLastName(participantBackUp.getParticipantLastName());
		setAttendance(participantBackUp.getAttendance());
		setAcceptance(participantBackUp.getAcceptance());
		setRequired(participantBackUp.isRequired());
	}

	@Override
	public String toString(){
		// Joins ID, acceptance, attendance and required with colons, as in 42:1:0:true; names and
		// address are left out.
		return getParticipantPersonID() + ":" + getAcceptance() + ":" + getAttendance() + ":" + isRequired();
	}
	
	@Override
	public boolean equals(Object o) {
	    // Standard reflexivity test
	    if (this == o)
	        return true;
	    // Check instanceof and cast
	    if (! (o instanceof EventParticipant))
	        return false;
	    // Only person IDs are compared, so any two participants that still have the default ID 0
	    // are equal.
	    EventParticipant ob = (EventParticipant)o;
	    
	    // Compare relevant fields in the objects
	    if(getParticipantPersonID() != ob.getParticipantPersonID())
	    	return false;
	    return true;
	}
	
	@Override
	public int hashCode(){
		// Long.hashCode XORs the two 32-bit halves, so ID 42 gives 42 and ID 2^32 + 5 gives 1 ^ 5
		// = 4.
		return new Long(getParticipantPersonID()).hashCode();
	}
	
	public long getParticipantPersonID() {
		return participantPersonID;
	}
	public void setParticipantPersonID(long participantPersonID) {
		this.participantPersonID = participantPersonID;
	}
	public void setParticipantEmailAddress(String participantEmailAddress){
		this.participantEmailAddress = participantEmailAddress;
	}
	
	public String getParticipantEmailAddress(){
		return participantEmailAddress;
	}
	
	public void setAcceptance(byte acceptance){
		this.acceptance = acceptance;
	}
	
	public byte getAcceptance(){
		return acceptance;
	}
	
	public void setAttendance(byte attendance){
		this.attendance = attendance;
	}
	
	public byte getAttendance(){
		return attendance;
	}
	
	public void setRequired(boolean required){
		this.required = required;
	}
	
	public boolean isRequired(){
		return required;
	}

	public String getParticipantFirstName() {
		return participantFirstName;
	}

	public void setParticipantFirstName(String participantFirstName) {
		this.participantFirstName = participantFirstName;
	}

	public String getParticipantLastName() {
		return participantLastName;
	}

	public void setParticipantLastName(String participantLastName) {
		this.participantLastName = participantLastName;
	}

}
