/*
 * A mutable bean for one stored contact row, filled field by field through the no-argument
 * constructor and setters, or in one step with the three-argument constructor.
 */
package com.jaltatia.acs.datalayer.common;

/**
 * One stored merged contact of a user: its id and the contact as JSON.
 */
public class ContactDetails {

	private long userId;
	private long contactId;
	private String jsonContact;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getJsonContact() {
		return jsonContact;
	}

	public void setJsonContact(String jsonContact) {
		this.jsonContact = jsonContact;
	}

	public ContactDetails() {
	}

	public ContactDetails(long userId, long contactId, String jsonContact) {
		this.userId = userId;
		this.contactId = contactId;
		this.jsonContact = jsonContact;
	}

	@Override
	public String toString() {
		// Leaves out the JSON, so logging a contact prints only its two ids.
		return "ContactDetails [userId=" + userId + ", contactId=" + contactId + "]";
	}
}
