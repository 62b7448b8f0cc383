/*
 * A serializable answer to a subscription poll, filled through setters and read by the caller.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Result of polling a subscription: whether the folder has changed, and the server's time of the
 * answer.
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 6915522106478409731L;

	/**
	 * A new instance reports no update and no server time until these are set.
	 */
	private boolean hasUpdate = false;
	private Date serverTime = null;

	public boolean hasUpdate() {
		return hasUpdate;
	}

	public void setHasUpdate(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}
}
