package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

/**
 * DTO to pass details of Deleted Users count. 
 * hashCode() and equals() methods are overriden to be able to maintain this object in Collections.
 *
 */
public class LDAPSyncIdentifiedDeletedUserWarnDetailDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String systemID;
	private String ldapServerID;
	private String ldapServerName;
	private String ldapServer;
	private int deletedUserCount;
	private boolean allowToDeleteInNextSync;
	/**
	 * Default Constructor 
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetailDto() {
		// Deletion in the next sync stays off unless it is set explicitly. The count starts at 0
		// and all strings are null.
		allowToDeleteInNextSync = false;
	}
	/**
	 * Copy constructor; the systemID is not copied.
	 * @param that LDAPSyncIdentifiedDeletedUserWarnDetailDto
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetailDto(LDAPSyncIdentifiedDeletedUserWarnDetailDto that) {
		// Delegates to the five-argument constructor, so the copy's systemID is null. The copy
		// still equals the source, because equals ignores systemID.
		this(that.ldapServerID, 
				that.ldapServerName, 
				that.ldapServer, 
				that.deletedUserCount, 
				that.allowToDeleteInNextSync);
	}	
	/**
	 * @param ldapServerID
	 * @param ldapServerName
	 * @param ldapServer
	 * @param deletedUserCount
	 * @param allowToDeleteInNextSync
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetailDto(String ldapServerID, String ldapServerName, String ldapServer, int deletedUserCount, boolean allowToDeleteInNextSync) {
		this.ldapServerID = ldapServerID;
		this.ldapServerName = ldapServerName;
		this.ldapServer = ldapServer;
		this.deletedUserCount = deletedUserCount;
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
	}
	/**
	 * @param systemID
	 * @param ldapServerID
	 * @param ldapServerName
	 * @param ldapServer
	 * @param deletedUserCount
	 * @param allowToDeleteInNextSync
	 */
	public LDAPSyncIdentifiedDeletedUserWarnDetailDto(String systemID, String ldapServerID, String ldapServerName, String ldapServer, int deletedUserCount, boolean allowToDeleteInNextSync) {
		// Unlike the five-argument form, this also sets systemID. The first String argument is the
		// system ID, not the LDAP server ID.
		this.systemID = systemID;
		this.ldapServerID = ldapServerID;
		this.ldapServerName = ldapServerName;
		this.ldapServer = ldapServer;
		this.deletedUserCount = deletedUserCount;
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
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
	 * @return the ldapServerID
	 */
	public String getLdapServerID() {
		return ldapServerID;
	}
	/**
	 * @param ldapServerID the ldapServerID to set
	 */
	public void setLdapServerID(String ldapServerID) {
		this.ldapServerID = ldapServerID;
	}
	/**
	 * @return the ldapServerName
	 */
	public String getLdapServerName() {
		return ldapServerName;
	}
	/**
	 * @param ldapServerName the ldapServerName to set
	 */
	public void setLdapServerName(String ldapServerName) {
		this.ldapServerName = ldapServerName;
	}
	/**
	 * @return the ldapServer
	 */
	public String getLdapServer() {
		return ldapServer;
	}
	/**
	 * @param ldapServer the ldapServer to set
	 */
	public void setldapServer(String ldapServer) {
		this.ldapServer = ldapServer;
	}
	/**
	 * @return the deletedUserCount
	 */
	public int getDeletedUserCount() {
		return deletedUserCount;
	}
	/**
	 * @param deletedUserCount the deletedUserCount to set
	 */
	public void setDeletedUserCount(int deletedUserCount) {
		this.deletedUserCount = deletedUserCount;
	}
	/**
	 * @return the allowToDeleteInNextSync
	 */
	public boolean isAllowToDeleteInNextSync() {
		return allowToDeleteInNextSync;
	}
	/**
	 * @param allowToDeleteInNextSync the allowToDeleteInNextSync to set
	 */
	public void setAllowToDeleteInNextSync(boolean allowToDeleteInNextSync) {
		this.allowToDeleteInNextSync = allowToDeleteInNextSync;
	}
	@Override
	public String toString() {
		return "LDAPDeleteUserWarnDetail [systemID=" + systemID + ", ldapServerID=" + ldapServerID + ", ldapServerName=" + ldapServerName + ", ldapServer=" + ldapServer + ", deletedUserCount=" + deletedUserCount + ", allowToDeleteInNextSync="	+ allowToDeleteInNextSync +"]";
	}
	/**
	 * systemID is left out of both hashCode and equals. Two details that differ only in systemID
	 * are equal and collapse to one entry in a set.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Starts at 1, then multiplies by 31 and adds each field's hash. 1231 and 1237 are the
		// values Boolean.hashCode uses for true and false. Example: false with a count of 5 gives
		// 31*1+1237 = 1268, then 31*1268+5 = 39313 before the string fields. Overflow wraps
		// silently.
		result = prime * result + (allowToDeleteInNextSync ? 1231 : 1237);
		result = prime * result + deletedUserCount;
		result = prime * result + ((ldapServer == null) ? 0 : ldapServer.hashCode());
		result = prime * result + ((ldapServerID == null) ? 0 : ldapServerID.hashCode());
		result = prime * result + ((ldapServerName == null) ? 0 : ldapServerName.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		LDAPSyncIdentifiedDeletedUserWarnDetailDto other = (LDAPSyncIdentifiedDeletedUserWarnDetailDto) obj;
		// The fields compared here must match the fields hashed above, or equal objects could land
		// in different hash buckets.
		if (allowToDeleteInNextSync != other.allowToDeleteInNextSync)
			return false;
		if (deletedUserCount != other.deletedUserCount)
			return false;
		// A null field equals only null; null and an empty string are different.
		if (ldapServer == null) {
			if (other.ldapServer != null)
				return false;
		} else if (!ldapServer.equals(other.ldapServer))
			return false;
		if (ldapServerID == null) {
			if (other.ldapServerID != null)
				return false;
		} else if (!ldapServerID.equals(other.ldapServerID))
			return false;
		if (ldapServerName == null) {
			if (other.ldapServerName != null)
				return false;
		} else if (!ldapServerName.equals(other.ldapServerName))
			return false;
		return true;
	}
}
