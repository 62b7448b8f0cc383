package com.jaltatia.cas.phonenumber.dao.common;

/**
 * Defines class to store warning detail of deleted users in LDAP. This is used for LDAP Deleted User Warning for a
 * LDAP server in systems section.
 */
public class LDAPSyncIdentifiedDeletedUserWarnDetail {

	/** System ID to uniquely identify system. */
	private String systemID;

	/** The id of the LDAP server. */
	private String ldapServerID;

	/** The name of the LDAP server. */
	private String ldapServerName;

	/** The host of the LDAP server. */
	private String ldapServer;

	/** The count of deleted users. */
	private int deletedUserCount;

	/** The allow to delete in next sync. */
	private boolean allowToDeleteInNextSync;

	/**
	 * The Constructor.
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetail() {
		// False is also the Java default here. Ids, name and host stay null, and the count stays
		// 0.
		this.allowToDeleteInNextSync = false;
	}

	/**
	 * The Constructor.
	 *
	 * @param ldapServerID
	 *            the ldap server id
	 * @param ldapServerName
	 *            the ldap server name
	 * @param ldapServer
	 *            the ldap server host
	 * @param deletedUserCount
	 *            the deleted user count
	 * @param allowToDeleteInNextSync
	 *            the allow to delete in next sync
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetail(String ldapServerID, String ldapServerName, String ldapServer,
			int deletedUserCount, boolean allowToDeleteInNextSync) {
		// This form leaves systemID null until setSystemID is called.
		super();
		this.ldapServerID = ldapServerID;
		this.ldapServerName = ldapServerName;
		this.ldapServer = ldapServer;
		this.deletedUserCount = deletedUserCount;
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
	}

	/**
	 * The Constructor.
	 *
	 * @param systemID
	 *            the system id
	 * @param ldapServerID
	 *            the ldap server id
	 * @param ldapServerName
	 *            the ldap server name
	 * @param ldapServer
	 *            the ldap server host
	 * @param deletedUserCount
	 *            the deleted user count
	 * @param allowToDeleteInNextSync
	 *            the allow to delete in next sync
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetail(String systemID, String ldapServerID, String ldapServerName,
			String ldapServer, int deletedUserCount, boolean allowToDeleteInNextSync) {
		// Only this form sets every field at once, systemID included.
		super();
		this.systemID = systemID;
		this.ldapServerID = ldapServerID;
		this.ldapServerName = ldapServerName;
		this.ldapServer = ldapServer;
		this.deletedUserCount = deletedUserCount;
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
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
	 * Gets the ldap server id.
	 *
	 * @return the ldapServerID
	 */
	public String getLdapServerID() {
		return ldapServerID;
	}

	/**
	 * Sets the ldap server id.
	 *
	 * @param ldapServerID
	 *            the ldapServerID to set
	 */
	public void setLdapServerID(String ldapServerID) {
		this.ldapServerID = ldapServerID;
	}

	/**
	 * Gets the ldap server name.
	 *
	 * @return the ldapServerName
	 */
	public String getLdapServerName() {
		return ldapServerName;
	}

	/**
	 * Sets the ldap server name.
	 *
	 * @param ldapServerName
	 *            the ldapServerName to set
	 */
	public void setLdapServerName(String ldapServerName) {
		this.ldapServerName = ldapServerName;
	}

	/**
	 * Gets the ldap server host.
	 *
	 * @return the ldapServer
	 */
	public String getLdapServer() {
		return ldapServer;
	}

	/**
	 * Sets the ldap server host.
	 *
	 * @param ldapServer
	 *            the ldapServer to set
	 */
	public void setldapServer(String ldapServer) {
		this.ldapServer = ldapServer;
	}

	/**
	 * Gets the deleted user count.
	 *
	 * @return the deletedUserCount
	 */
	public int getDeletedUserCount() {
		return deletedUserCount;
	}

	/**
	 * Sets the deleted user count.
	 *
	 * @param deletedUserCount
	 *            the deletedUserCount to set
	 */
	public void setDeletedUserCount(int deletedUserCount) {
		// No range check is made, so negative counts are stored as given.
		this.deletedUserCount = deletedUserCount;
	}

	/**
	 * Gets the allow to delete in next sync.
	 *
	 * @return the allowToDeleteInNextSync
	 */
	public boolean isAllowToDeleteInNextSync() {
		return allowToDeleteInNextSync;
	}

	/**
	 * Sets the allow to delete in next sync.
	 *
	 * @param allowToDeleteInNextSync
	 *            the allowToDeleteInNextSync to set
	 */
	public void setAllowToDeleteInNextSync(boolean allowToDeleteInNextSync) {
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
	}

	/*
	 * (Non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The printed prefix is LDAPDeleteUserWarnDetail, not the class name; search logs for that
		// prefix.
		return "LDAPDeleteUserWarnDetail [systemID=" + systemID + ", ldapServerID=" + ldapServerID + ", ldapServerName="
				+ ldapServerName + ", ldapServer=" + ldapServer + ", deletedUserCount=" + deletedUserCount
				+ ", allowToDeleteInNextSync=" + allowToDeleteInNextSync + "]";
	}
}
