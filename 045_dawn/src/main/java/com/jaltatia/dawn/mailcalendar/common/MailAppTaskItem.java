/*
 * A serializable base holding the fields that mails, appointments and tasks share; subclasses such
 * as Task add their own fields on top. The strings start null and the importance starts at normal,
 * so an item built without setters still has an importance.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * Common base of mails, appointments and tasks: the Exchange entry id, the subject, the body and
 * the importance. Subclasses read and write the protected fields directly.
 */
public class MailAppTaskItem implements Serializable {

	/**
	 * Subclasses declare their own serial version; this one covers only the base fields.
	 */
	private static final long serialVersionUID = -2214873516389147420L;

	/**
	 * Importance of an item; a new item is normal until set otherwise.
	 */
	public enum Importance {low, normal, high};

	protected String entryID = null;
	protected String subject = null;
	protected String body = null;
	protected Importance importance = Importance.normal;

	public String getEntryID() {
		return entryID;
	}

	public void setEntryID(String entryID) {
		this.entryID = entryID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Importance getImportance() {
		return importance;
	}

	public void setImportance(Importance importance) {
		this.importance = importance;
	}
}
