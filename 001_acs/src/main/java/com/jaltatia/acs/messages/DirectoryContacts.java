/*
 * Result holder for one correlation id that carries either a contact list or an error text. It has
 * no setters, so its fields are fixed once built, though the list itself stays mutable.
 */
package com.jaltatia.acs.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The contacts found for one criterion (correlation id) of a directory search request, or the
 * error that criterion got.
 */
public class DirectoryContacts implements Serializable {

	private static final long serialVersionUID = 1L;

	private String correlationId;
	private List<DirectoryContact> contacts;
	private String error;

	public DirectoryContacts() {
		this.contacts = new ArrayList<DirectoryContact>();
	}

	public DirectoryContacts(String correlationId, List<DirectoryContact> contacts) {
		this.correlationId = correlationId;
		// Stores the caller's list as is; a null list stays null.
		this.contacts = contacts;
	}

	public DirectoryContacts(String correlationId, String error) {
		this.correlationId = correlationId;
		// An error result still gets an empty list, so callers can iterate contacts without a null
		// check.
		this.contacts = new ArrayList<DirectoryContact>();
		this.error = error;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public List<DirectoryContact> getContacts() {
		return contacts;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "DirectoryContacts [correlationId=" + correlationId + ", contacts=" + contacts + ", error=" + error + "]";
	}
}
