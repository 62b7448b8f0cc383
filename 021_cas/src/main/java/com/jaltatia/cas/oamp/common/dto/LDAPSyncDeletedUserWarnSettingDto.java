package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * DTO to pass settings for Deleted User Warning. 
 *
 */
public class LDAPSyncDeletedUserWarnSettingDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String systemID;
	private boolean enableWarn;
	private int warnLimit;
	/**
	 * @param systemID
	 * @param enableWarn
	 * @param warnLimit
	 */
	public LDAPSyncDeletedUserWarnSettingDto(String systemID, boolean enableWarn, int warnLimit) {
	// Values are stored unchecked, so a zero or negative warnLimit is accepted.
	this.systemID = systemID;
	this.enableWarn = enableWarn;
	this.warnLimit = warnLimit;
	}
	/**
	 * Default settings: warning enabled with a limit of 50.
	 */
	public LDAPSyncDeletedUserWarnSettingDto() {
		// systemID stays null here. Only the limit and the enabled flag get defaults.
		warnLimit = 50;
		enableWarn=true;
	}
	/**
	 * @return the systemID
	 */
	public String getSystemID() {
		return systemID;
	}
	/**
	 * @param systemID the systemID to set
	 */
	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}
	/**
	 * @return the enableWarn
	 */
	public boolean isEnableWarn() {
		return enableWarn;
	}
	/**
	 * @param enableWarn the enableWarn to set
	 */
	public void setEnableWarn(boolean enableWarn) {
		this.enableWarn = enableWarn;
	}
	/**
	 * @return the warnLimit
	 */
	public int getWarnLimit() {
		return warnLimit;
	}
	/**
	 * @param warnLimit the warnLimit to set
	 */
	public void setWarnLimit(int warnLimit) {
		this.warnLimit = warnLimit;
	}
	@Override
	public String toString() {
		return "LDAPDeleteUserWarnSetting [systemID=" + systemID + ", enableWarn=" + enableWarn + ", warnLimit="	+ warnLimit + "]";
	}

}
