/*
 * Acts as a Jackson-mapped bean: JSON is read through the no-argument constructor and setters,
 * with unknown properties skipped, while code can build a complete entry with the five-argument
 * constructor; every field has a setter, so an entry can be edited in place.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A phone number of a Spaces user as ACS keeps it (JSON in the Spaces user tables): number, type,
 * the number it replaces (when changed), whether it is the primary one and whether it came from
 * LDAP.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesPhoneData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phoneNumber;
	private String type;
	/**
	 * Holds the previous number when this entry replaces one; nothing here clears it.
	 */
	private String oldPhoneNumber;
	private boolean primary;
	/**
	 * Both flags default to false when Jackson reads JSON that lacks them.
	 */
	private boolean fromLdap;

	/**
	 * Required by Jackson, which creates the object empty before calling the setters.
	 */
	public SpacesPhoneData() {
	}

	public SpacesPhoneData(String phoneNumber, String type, String oldPhoneNumber, boolean primary, boolean fromLdap) {
		this.phoneNumber = phoneNumber;
		this.type = type;
		this.oldPhoneNumber = oldPhoneNumber;
		this.primary = primary;
		this.fromLdap = fromLdap;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOldPhoneNumber() {
		return oldPhoneNumber;
	}

	public void setOldPhoneNumber(String oldPhoneNumber) {
		this.oldPhoneNumber = oldPhoneNumber;
	}

	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public boolean isFromLdap() {
		return fromLdap;
	}

	public void setFromLdap(boolean fromLdap) {
		this.fromLdap = fromLdap;
	}

	@Override
	public String toString() {
		// Prints all five fields.
		return "SpacesPhoneData [phoneNumber=" + phoneNumber + ", type=" + type + ", oldPhoneNumber=" + oldPhoneNumber
				+ ", primary=" + primary + ", fromLdap=" + fromLdap + "]";
	}
}
