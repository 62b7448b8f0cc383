/*
 * Holds Exchange connection settings (domain, protocol and server name) and path strings for the
 * mail, calendar and contacts folders, on top of whatever the parent properties class carries.
 * Every field is a plain mutable String with a matching getter and setter. No setter checks or
 * reshapes its argument, so each field stays null until it is set and keeps exactly what was
 * passed, including null or empty strings.
 */
package com.jaltatia.dawn.exchangeintegration.webdav;

import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarProperties;

/**
 * This class is a Exchange server related parameter holder.
 * 
 */
public class WebDavProperties extends MailCalendarProperties {
	/**
	 * Connection-level settings, stored exactly as given. No separator, scheme or case change is
	 * applied here.
	 */
	private String domain;
	private String protocol;
	private String exchangeServerName;
	
	/**
	 * Folder and submission locations, kept as raw strings. Nothing checks that they are
	 * well-formed paths or URIs, or that they agree with exchangePath.
	 */
	private String inboxPath;
	private String sentItemsPath;
	private String draftsPath;
	private String subMissionURI;
	private String exchangePath;
	private String calendarPath;
	private String contactsPath;
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getExchangeServerName() {
		return exchangeServerName;
	}
	public void setExchangeServerName(String exchangeServerName) {
		this.exchangeServerName = exchangeServerName;
	}

	//mail properties getter and setter
	public String getInboxPath() {
		return inboxPath;
	}
	public void setInboxPath(String inboxPath) {
		this.inboxPath = inboxPath;
	}
	public String getSentItemsPath() {
		return sentItemsPath;
	}
	public void setSentItemsPath(String sentItemsPath) {
		this.sentItemsPath = sentItemsPath;
	}
	public String getDraftsPath() {
		return draftsPath;
	}
	public void setDraftsPath(String draftsPath) {
		this.draftsPath = draftsPath;
	}
	/**
	 * The getter and setter keep the field's mixed-case spelling subMissionURI, so bean-style
	 * property lookups must use that exact name.
	 */
	public String getSubMissionURI() {
		return subMissionURI;
	}
	public void setSubMissionURI(String subMissionURI) {
		this.subMissionURI = subMissionURI;
	}
	public String getExchangePath() {
		return exchangePath;
	}
	public void setExchangePath(String exchangePath) {
		this.exchangePath = exchangePath;
	}
	
	//Calendar properties getter and setter
	public String getCalendarPath() {
		return calendarPath;
	}
	public void setCalendarPath(String calendarPath) {
		this.calendarPath = calendarPath;
	}
	
	//Contacts properties getter and setter
	public String getContactsPath() {
		return contactsPath;
	}
	public void setContactsPath(String contactsPath) {
		this.contactsPath = contactsPath;
	}
}
