/*
 * A plain settings bean that adds the feed URL and the HTTP and HTTPS proxy hosts and ports to the
 * inherited login. Setters store values as given, with no check or default, so every field stays
 * null until it is set.
 */
package com.jaltatia.dawn.googleintegration;

import com.jaltatia.dawn.mailcalendar.interfaces.MailCalendarProperties;

/**
 * Google Calendar settings: the event feed URL, in which "tobe-changed" stands for the user's
 * address, and the optional HTTP and HTTPS proxies (host and port, both needed to take effect).
 */
public class GoogleProperties extends MailCalendarProperties {

	private String feedurl;
	private String httpProxyHost;
	/**
	 * Ports are held as text, so a port that is not a number goes unnoticed here.
	 */
	private String httpProxyPort;
	private String httpsProxyHost;
	private String httpsProxyPort;

	public String getFeedurl() {
		return feedurl;
	}

	public void setFeedurl(String feedurl) {
		this.feedurl = feedurl;
	}

	public String getHttpProxyHost() {
		return httpProxyHost;
	}

	public void setHttpProxyHost(String httpProxyHost) {
		this.httpProxyHost = httpProxyHost;
	}

	public String getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(String httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	public String getHttpsProxyHost() {
		return httpsProxyHost;
	}

	public void setHttpsProxyHost(String httpsProxyHost) {
		this.httpsProxyHost = httpsProxyHost;
	}

	public String getHttpsProxyPort() {
		return httpsProxyPort;
	}

	public void setHttpsProxyPort(String httpsProxyPort) {
		this.httpsProxyPort = httpsProxyPort;
	}
}
