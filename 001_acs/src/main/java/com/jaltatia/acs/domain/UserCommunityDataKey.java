/*
 * Immutable pair of a server id and a CS user id, the same two values a UserCommunityData record
 * carries; both are set once in the constructor and returned unchanged.
 */
package com.jaltatia.acs.domain;

/**
 * Key of a user community change record: the server that handles it and the CS user id.
 */
public class UserCommunityDataKey {

	private final String serverId;
	private final long csuserId;

	public UserCommunityDataKey(String serverId, long csuserId) {
		this.serverId = serverId;
		this.csuserId = csuserId;
	}

	public String getServerId() {
		return serverId;
	}

	public long getCsuserId() {
		return csuserId;
	}

	@Override
	public String toString() {
		return "UserCommunityDataKey [serverId=" + serverId + ", csuserId=" + csuserId + "]";
	}
}
