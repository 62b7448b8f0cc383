package com.jaltatia.cas.phonenumber.dao.common;

/**
 * Definicion of class to store setting for deleted user warning. This is used for LDAP Deleted User Warning.
 */
public class LDAPSyncDeletedUserWarnSetting {

	/** The Constant DEFAULT_WARN_LIMIT. */
	public static final int DEFAULT_WARN_LIMIT = 50;

	/** System ID to uniquely identify system. */
	private String systemID;

	/** whether to enable or disable warn for deleted users during ldap sync. */
	private boolean enableWarn;

	/** Number of deleted users which is used as the limit for the warning. */
	private int warnLimit;

	/**
	 * The Constructor.
	 *
	 * @param enableWarn
	 *            the enable warn
	 * @param warnLimit
	 *            the warn limit
	 */
	public LDAPSyncDeletedUserWarnSetting(boolean enableWarn, int warnLimit) {
		// This form leaves systemID null until setSystemID is called.
		super();
		this.enableWarn = enableWarn;
		this.warnLimit = warnLimit;
	}

	/**
	 * The Constructor.
	 *
	 * @param systemID
	 *            the system id
	 * @param enableWarn
	 *            the enable warn
	 * @param warnLimit
	 *            the warn limit
	 */
	public LDAPSyncDeletedUserWarnSetting(String systemID, boolean enableWarn, int warnLimit) {
		super();
		this.systemID = systemID;
		this.enableWarn = enableWarn;
		this.warnLimit = warnLimit;
	}

	/**
	 * Define a default setting instance.
	 */
	public LDAPSyncDeletedUserWarnSetting() {
		// The no-argument form is the default: warning on, limit 50, and systemID null.
		this.warnLimit = DEFAULT_WARN_LIMIT;
		this.enableWarn = true;
	}

	/**
	 * Gets the system id.
	 *
	 * @return the systemID
	 */
	public String getSystemID() {
		return systemID;
	}

	/**
	 * Sets the system id.
	 *
	 * @param systemID
	 *            the systemID to set
	 */
	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	/**
	 * Gets the checks if is enable warn.
	 *
	 * @return the enableWarn
	 */
	public boolean isEnableWarn() {
		return enableWarn;
	}

	/**
	 * Sets the enable warn.
	 *
	 * @param enableWarn
	 *            the enableWarn to set
	 */
	public void setEnableWarn(boolean enableWarn) {
		this.enableWarn = enableWarn;
	}

	/**
	 * Gets the warn limit.
	 *
	 * @return the warnLimit
	 */
	public int getWarnLimit() {
		return warnLimit;
	}

	/**
	 * Sets the warn limit.
	 *
	 * @param warnLimit
	 *            the warnLimit to set
	 */
	public void setWarnLimit(int warnLimit) {
		// No range check is made, so zero or negative limits are stored as given.
		this.warnLimit = warnLimit;
	}

	/*
	 * (Non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The printed prefix is LDAPDeleteUserWarnSetting, not the class name; search logs for
		// that prefix.
		return "LDAPDeleteUserWarnSetting [systemID=" + systemID + ", enableWarn=" + enableWarn + ", warnLimit="
				+ warnLimit + "]";
	}

}
