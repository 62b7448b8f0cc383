/*
 * Mirrors EventParticipant field for field, with the same ID-only equality, hashing and
 * colon-joined toString, but without a copy constructor. EventParticipant builds itself from this
 * type. Its equals accepts only EventParticipantBackUp instances, so it never equals an
 * EventParticipant with the same ID.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

public class EventParticipantBackUp implements Serializable {

	
	/**
	 * Has the same numeric value as EventParticipant's, but serialization checks each class under
	 * its own name.
	 */
	private static final long serialVersionUID = 2889366966654651825L;
	
	private long participantPersonID;
	private String participantEmailAddress;
	private byte acceptance;
	private byte attendance;
	private boolean required;
	private String participantFirstName;
	private String participantLastName;
	
	public EventParticipantBackUp(){
		
	}
	
	/**
	 * The email address stays null until setParticipantEmailAddress is called.
	 */
	public EventParticipantBackUp(long participantPersonID, byte acceptance, byte attendance, boolean required, String pFirstName, String pLastName){
		this.participantPersonID = participantPersonID;
		this.acceptance = acceptance;
		this.attendance = attendance;
		this.required = required;
		this.participantFirstName = pFirstName;
		this.participantLastName = pLastName;
	}

	@Override
	public String toString(){
		// Gives output such as 7:2:1:false, with names and address left out.
		return getParticipantPersonID() + ":" + getAcceptance() + ":" + getAttendance() + ":" + isRequired();
	}
	
	@Override
	public boolean equals(Object o) {
	    // Standard reflexivity test
	    if (this == o)
	        return true;
	    // Check instanceof and cast
	    if (! (o instanceof EventParticipantBackUp))
	        return false;
	    // Two backups are equal exactly when their person IDs match; names, responses and address
	    // play no part.
	    EventParticipantBackUp ob = (EventParticipantBackUp)o;
	    
	    // Compare relevant fields in the objects
	    if(getParticipantPersonID() != ob.getParticipantPersonID())
	    	return false;
	    return true;
	}
	
	@Override
	public int hashCode(){
		// Long.hashCode of the ID, so equal IDs give equal hashes; ID 42 gives 42.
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
