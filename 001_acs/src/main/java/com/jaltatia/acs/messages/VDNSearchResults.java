/*
 * Wraps the contact list of one VDN search; the list is null until setContacts is called.
 */
package com.jaltatia.acs.messages;

import java.util.List;

/**
 * Contacts found for one VDN (vector directory number) search.
 */
public class VDNSearchResults {

	private List<Contact> contacts;

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

}
