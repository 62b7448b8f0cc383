/*
 * Wraps the result list of one search; the list is null until setContacts is called.
 */
package com.jaltatia.acs.messages;

import java.util.List;

/**
 * Contacts found by one quick search criterion.
 */
public class ContactSearchResults {

	private List<Contact> contacts;

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

}
