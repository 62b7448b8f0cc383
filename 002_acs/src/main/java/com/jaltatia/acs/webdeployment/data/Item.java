/*
 * One appcast entry: title, description, a pub date held as epoch milliseconds in text, and the
 * Enclosure of its installer. The feed audit sorts and formats the entries by that pub date.
 */
package com.jaltatia.acs.webdeployment.data;

/**
 * One installer of an appcast (Sparkle) feed.
 */
public class Item {

	private String title;
	private String description;
	private String pubDate;
	private Enclosure enclosure;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public Enclosure getEnclosure() {
		return enclosure;
	}

	public void setEnclosure(Enclosure enclosure) {
		this.enclosure = enclosure;
	}
}
