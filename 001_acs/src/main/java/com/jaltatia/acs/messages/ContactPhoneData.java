/*
 * Mutable holder for one phone number and how it is classified, plus the provenance, editable and
 * timestamp trio that ContactAttribute also carries. Its descriptive flags are strings rather than
 * booleans, so callers compare text such as "false". With NON_NULL, Jackson omits unset string
 * fields and provenance. Because isPrimary starts as "false", it is always written unless a caller
 * sets it to null.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A phone number of a merged contact.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContactPhoneData implements Serializable {

	private static final long serialVersionUID = 8853094935669318096L;

	private String phoneNumber;
	private String type;
	private String subType;
	private String category;
	private String label1;
	private String label2;
	/**
	 * A string, not a boolean; nothing here limits its values.
	 */
	private String speedDialEnabled;
	/**
	 * Defaults to the string "false", so a phone built without setIsPrimary reads as not primary
	 * instead of null.
	 */
	private String isPrimary = "false";
	private List<Provenance> provenance;
	private boolean editable;
	private String timestamp;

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

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLabel1() {
		return label1;
	}

	public void setLabel1(String label1) {
		this.label1 = label1;
	}

	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String label2) {
		this.label2 = label2;
	}

	public String getSpeedDialEnabled() {
		return speedDialEnabled;
	}

	public void setSpeedDialEnabled(String speedDialEnabled) {
		this.speedDialEnabled = speedDialEnabled;
	}

	public String getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	public List<Provenance> getProvenance() {
		return provenance;
	}

	public void setProvenance(List<Provenance> provenance) {
		this.provenance = provenance;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Prints only number, type, isPrimary and provenance.
		return "ContactPhoneData [phoneNumber=" + phoneNumber + ", type=" + type + ", isPrimary=" + isPrimary
				+ ", provenance=" + provenance + "]";
	}
}
