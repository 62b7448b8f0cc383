/*
 * Adds task-only state to the shared mail, appointment and task fields. All values start null or
 * false, and setters store them unchecked.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.util.Calendar;

/**
 * An Exchange task: completion flag, last modify time, the owner's mail address and the display
 * name Exchange shows for it.
 */
public class Task extends MailAppTaskItem {

	private static final long serialVersionUID = 4470925281932127015L;

	protected boolean completed = false;
	/**
	 * The setter keeps the caller's Calendar object itself, so later changes to that object also
	 * change this task's modify time.
	 */
	protected Calendar modifyTime = null;
	protected String emailAddress = null;
	protected String exchangeDisplayName = null;

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public Calendar getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Calendar modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getExchangeDisplayName() {
		return exchangeDisplayName;
	}

	public void setExchangeDisplayName(String exchangeDisplayName) {
		this.exchangeDisplayName = exchangeDisplayName;
	}
}
