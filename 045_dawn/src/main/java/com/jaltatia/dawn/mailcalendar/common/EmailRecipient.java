/*
 * Describes one email recipient by person ID, address and a byte type code, and decides when two
 * recipients count as the same. equals and hashCode both use the ID and the case-folded address,
 * while toString shows the address and the type. A constructor copies all three fields from an
 * EmailRecipientBackUp, which has the same shape.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Locale;

public class EmailRecipient implements Serializable  {

	
	private static final long serialVersionUID = 2889374932654653325L;
	
	private long recipientPersonID;
	private String recipientAddress;
	/**
	 * A byte code that toString shows after the colon; nothing here checks its value.
	 */
	private byte recipientType;
	
	public EmailRecipient(){
		
	}
	
	/**
	 * The person ID stays 0, which equals treats as matching any ID.
	 */
	public EmailRecipient(String recipientAddress, byte recipientType){
		this.recipientAddress = recipientAddress;
		this.recipientType = recipientType;
	}
	
	public EmailRecipient(EmailRecipientBackUp backUp){
		setRecipientAddress(backUp.getRecipientAddress());
		setRecipientPersonID(backUp.getRecipientPersonID());
		setRecipientType(backUp.getRecipientType());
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
	    if (! (o instanceof EmailRecipient))
	        return false;
	    // Only this side's fields can act as wildcards: ID 0 matches any ID and a null address
	    // matches any address. Otherwise the IDs must be equal and the addresses equal ignoring
	    // case, so this {0, "A@x"} equals {5, "a@x"}.
	    EmailRecipient ob = (EmailRecipient)o;
	    
	    // Compare relevant fields in the objects
	    if(getRecipientPersonID() == 0 || getRecipientPersonID() == ob.getRecipientPersonID()){
	    	// equalsIgnoreCase returns false for a null argument, so a non-null address never
	    	// matches a null one.
	    	if(getRecipientAddress() == null || getRecipientAddress().equalsIgnoreCase(ob.getRecipientAddress())){ //address ignore case
	    		return true;
	    	}	    	
	    }
	    
	    return false;
	}
	
	@Override
	public int hashCode(){
		// Long.hashCode folds the two 32-bit halves together, so ID 7 gives 7. With a lower-case
		// address hash of h (0 for no address), the result is 7*29 + h.
		int result = new Long(getRecipientPersonID()).hashCode();
		// Lower-casing with Locale.ROOT makes the hash independent of the default locale, so
		// addresses that differ only in ASCII case hash alike.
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
