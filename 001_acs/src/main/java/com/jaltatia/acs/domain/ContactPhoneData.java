/*
 * Serializable bean for one phone number of a contact, with its type, subtype, category, two
 * labels, a speed-dial flag and a primary flag, all held as strings. The two-argument constructor
 * fills only number and type, leaving the rest null except isPrimary.
 */
package com.jaltatia.acs.domain;

import java.io.Serializable;

/**
 * A phone number of a person as its source gave it (PPM adds labels and speed dial).
 */
public class ContactPhoneData implements Serializable {

	private static final long serialVersionUID = -2436417331094850432L;

	private String phoneNumber;
	private String type;
	private String subType;
	private String category;
	private String label1;
	private String label2;
	private String speedDialEnable;
	/**
	 * Starts as the string "false" rather than null, so a number never given a primary flag reads
	 * as not primary.
	 */
	private String isPrimary = "false";

	public ContactPhoneData() {
	}

	public ContactPhoneData(String phoneNumber, String type) {
		this.phoneNumber = phoneNumber;
		this.type = type;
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

	public String getSpeedDialEnable() {
		return speedDialEnable;
	}

	public void setSpeedDialEnable(String speedDialEnable) {
		this.speedDialEnable = speedDialEnable;
	}

	public String getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	@Override
	public String toString() {
		// Prints only number, type, subtype and category; labels, speed dial and the primary flag
		// stay out of log output.
		return "ContactPhoneData [phoneNumber=" + phoneNumber + ", type=" + type + ", subType=" + subType
				+ ", category=" + category + "]";
	}
}
