/*
 * Immutable holder of three longs for one scanned user row.
 */
package com.jaltatia.acs.common;

/**
 * One user of a token ordered scan of the users table: ids plus the partition token it was read at,
 * so the scan can resume after it.
 */
public class UserBatchInfo {

	private final long userId;
	private final long csUserId;
	/**
	 * Token the scan resumes from; the other two fields are the user ids, stored as given.
	 */
	private final long tokenId;

	public UserBatchInfo(long userId, long csUserId, long tokenId) {
		this.userId = userId;
		this.csUserId = csUserId;
		this.tokenId = tokenId;
	}

	public long getUserId() {
		return userId;
	}

	public long getCsUserId() {
		return csUserId;
	}

	public long getTokenId() {
		return tokenId;
	}
}
