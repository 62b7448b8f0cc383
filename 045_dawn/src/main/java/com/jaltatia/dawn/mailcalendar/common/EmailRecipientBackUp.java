/*
 * Holds the same three recipient fields as EmailRecipient, with the same equality, hashing and
 * text rules, and EmailRecipient's copy constructor reads from it. Its equals accepts only
 * EmailRecipientBackUp instances, so it never equals an EmailRecipient that has the same fields.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Locale;

public class EmailRecipientBackUp implements Serializable  {

	
	private static final long serialVersionUID = 2889374932654653325L;
	
	private long recipientPersonID;
	private String recipientAddress;
	private byte recipientType;
	
	public EmailRecipientBackUp(){
		
	}
	
	public EmailRecipientBackUp(String recipientAddress, byte recipientType){
		this.recipientAddress = recipientAddress;
		this.recipientType = recipientType;
	}
	
	@Override
	public String toString(){
		return getRecipientAddress() + ":" + getRecipientType();
	}
	
	@Override
	public boolean equals(Object o) {
	    // Standard reflexivity test
	    if (this == o)
	        return true;
	    // Check instanceof and cast
	    if (! (o instanceof EmailRecipientBackUp))
	        return false;
	    // As in EmailRecipient, ID 0 or a null address on this side acts as a wildcard; otherwise
	    // the IDs must match and the addresses must match ignoring case.
	    EmailRecipientBackUp ob = (EmailRecipientBackUp)o;
	    
	    // Compare relevant fields in the objects
	    if(getRecipientPersonID() == 0 || getRecipientPersonID() == ob.getRecipientPersonID()){
	    	if(getRecipientAddress() == null || getRecipientAddress().equalsIgnoreCase(ob.getRecipientAddress())){ //address ignore case
	    		return true;
	    	}	    	
	    }
	    
	    return false;
	}
	
	@Override
	public int hashCode(){
		// ID 7 with no address gives 7*29 = 203; when an address is present, the hash of its
		// Locale.ROOT lower-case form is added.
		int result = new Long(getRecipientPersonID()).hashCode();
		result = result*29 + (getRecipientAddress() == null ? 0 : getRecipientAddress().toLowerCase(Locale.ROOT).hashCode());
		return result;
	}
	
	public void setRecipientPersonID(long recipientPersonID){
		this.recipientPersonID =  recipientPersonID;
	}
	
	public long getRecipientPersonID(){
		return recipientPersonID;
	}
	
	public void setRecipientAddress(String recipientAddress){
		this.recipientAddress = recipientAddress;
	}
	
	public String getRecipientAddress(){
		return recipientAddress;
	}
	
	public void setRecipientType(byte recipientType){
		this.recipientType = recipientType;
	}	
	
	public byte getRecipientType(){
		return recipientType;
	}
}
