/*
 * Holds the Exchange Web Services connection settings as plain mutable bean properties, on top of
 * the shared mail and calendar settings inherited from MailCalendarProperties. Every getter
 * returns the stored value unchanged and no setter validates anything, so a field never set reads
 * as null.
 */
package com.jaltatia.dawn.exchangeintegration.ews;

import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarProperties;

/**
 * Exchange Web Services settings: the service account's domain, the protocol and host (with an
 * optional port) of the default EWS endpoint, the Exchange version name (an ExchangeVersion
 * constant such as Exchange2010_SP1) and the mail domain of the delegate account.
 */
public class EwsProperties extends MailCalendarProperties {

	private String domain;
	private String protocol;
	private String exchangeServerName;
	private String exchageServerVersion;
	private String emailDoamin;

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

	/**
	 * The accessor pairs keep the field spellings, so the bean properties are named
	 * exchageServerVersion and emailDoamin exactly as written.
	 */
	public String getExchageServerVersion() {
		return exchageServerVersion;
	}

	public void setExchageServerVersion(String exchageServerVersion) {
		this.exchageServerVersion = exchageServerVersion;
	}

	public String getEmailDoamin() {
		return emailDoamin;
	}

	public void setEmailDoamin(String emailDoamin) {
		this.emailDoamin = emailDoamin;
	}
}
