package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * Serializable class that maps an application field to an LDAP user directory field.
 *
 */
public class LdapAttributeMapping implements Serializable, Comparable<LdapAttributeMapping> {
	private static final long serialVersionUID = 1L;
	
	private String applicationField="";  // uniquely identifies each mapping
	private String directoryField="";

	/**
	 * Values are stored as given, so passing null replaces the empty-string defaults.
	 */
	public LdapAttributeMapping(String applicationField, String directoryField ) {
		this.applicationField =  applicationField;
		this.directoryField = directoryField;
	}
	
	public LdapAttributeMapping() {
	}
	
	public String getApplicationField() {
		return applicationField;
	}
	
	public void setApplicationField(String applicationField) {
		this.applicationField = applicationField;
	}
	
	public String getDirectoryField() {
		return directoryField;
	}
	
	public void setDirectoryField(String directoryField) {
		this.directoryField = directoryField;
	}

	@Override
	public String toString() {
		return " Application Field:- "+ getApplicationField() +"\n" +
	    	    " Directory Field:- " + getDirectoryField() +"\n";
	}

	
	/**
	 * Sorts on the application field with every '*' removed and surrounding spaces trimmed,
	 * compared without case. For example, "*Email" and "email " compare as 0. Both application
	 * fields must be non-null.
	 */
	@Override
	public int compareTo(LdapAttributeMapping o) {
		// ordered by application field, ignoring '*' markers and case
		return this.getApplicationField().replace("*", "").trim().compareToIgnoreCase(   o.getApplicationField().replace("*", "").trim());
	}

	@Override
	public boolean equals(Object o) {
	//two mappings are equal when their application fields are equal, ignoring case.
		
		if(this == o) return true;
		// Requires an exact class match, so a subclass instance never equals this class.
		if(o == null || o.getClass() != this.getClass()) return false;
		LdapAttributeMapping ob = (LdapAttributeMapping) o;
			// A null application field on this side gives false, even when the other field is also
			// null, unless both are the same object.
			if(this.getApplicationField()==null)
				return false;
			else
				if(this.getApplicationField().equalsIgnoreCase(ob.getApplicationField()))
					return true;
				else
				return false;
	}
	// hash code is derived from the application field only, matching equals.
	@Override
	public int hashCode() {
		final int prime = 31;
		String field = this.getApplicationField();
		int h = 0;
		if (field != null)
			for (int i = 0; i < field.length(); i++)
				h = prime * h + Character.toLowerCase(Character.toUpperCase(field.charAt(i)));
		return prime * h;
	}

}
