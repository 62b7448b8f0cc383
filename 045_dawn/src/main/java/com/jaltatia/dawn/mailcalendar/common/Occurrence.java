/*
 * A serializable holder for one instance of a recurring series, keyed by its own item id and by
 * the id of its master.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Date;

import microsoft.exchange.webservices.data.ItemId;

/**
 * One occurrence of a recurring series: its own item id, the id of the recurring master and its
 * start time.
 */
public class Occurrence implements Serializable {

	private static final long serialVersionUID = -3209482215463417708L;

	/**
	 * Kept as the unique id string, so the occurrence stays serializable.
	 */
	private String itemId;
	private String recurringMasterId;
	private Date startTime;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(ItemId itemId) {
		// A null ItemId gives a null id instead of an exception. Otherwise only the unique id
		// string is kept, so getItemId returns a String, not the ItemId that was passed in.
		this.itemId = itemId == null ? null : itemId.getUniqueId();
	}

	public String getRecurringMasterId() {
		return recurringMasterId;
	}

	public void setRecurringMasterId(String recurringMasterId) {
		this.recurringMasterId = recurringMasterId;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
}
