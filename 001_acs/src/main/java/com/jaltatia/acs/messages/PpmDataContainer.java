/*
 * Groups one email handle with a list of phone entries; the list is created lazily.
 */
package com.jaltatia.acs.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's own email and phone numbers as Session Manager (PPM) knows them.
 */
public class PpmDataContainer {

	private ContactPrimaryHandle email;
	private List<ContactPhoneData> phoneNumberList;

	public ContactPrimaryHandle getEmail() {
		return email;
	}

	public void setEmail(ContactPrimaryHandle email) {
		this.email = email;
	}

	public List<ContactPhoneData> getPhoneNumberList() {
		return phoneNumberList;
	}

	public void setPhoneNumberList(List<ContactPhoneData> phoneNumberList) {
		this.phoneNumberList = phoneNumberList;
	}

	public void addPhoneNumberToList(ContactPhoneData phoneData) {
		// getPhoneNumberList returns null until the first add or a setPhoneNumberList call. The
		// first add creates an ArrayList, and later adds append in call order.
		if (phoneNumberList == null) {
			phoneNumberList = new ArrayList<ContactPhoneData>();
		}
		phoneNumberList.add(phoneData);
	}
}
