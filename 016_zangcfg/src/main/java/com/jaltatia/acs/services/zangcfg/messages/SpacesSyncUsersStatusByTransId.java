/*
 * Summarizes a sync transaction's progress: how many users are completed out of a total, and the
 * status of each user. These are serialized under "completed", "total" and "users".
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

public class SpacesSyncUsersStatusByTransId {
	
	private final static String COMPLETED = "completed";
	private final static String TOTAL = "total";
	private final static String USERS = "users";

	private List<SpacesSyncUserStatus> usersStatus;
	private int completed;
	private int total;

	/**
	 * usersStatus stays null, so getUsersStatus returns an empty list on such an instance.
	 */
	public SpacesSyncUsersStatusByTransId(int completed, int total) {
		this.completed = completed;
		this.total = total;
	}
	
	/**
	 * Leaves completed and total at zero and usersStatus null.
	 */
	public SpacesSyncUsersStatusByTransId() {
	}
	
	@JsonGetter(COMPLETED)
	public int getCompleted() {
		return completed;
	}

	@JsonGetter(TOTAL)
	public int getTotal() {
		return total;
	}

	@JsonGetter(USERS)
	public List<SpacesSyncUserStatus> getUsersStatus() {
		// Returns an empty list in place of null, so callers can iterate without a null check;
		// otherwise it returns a read-only view of the stored list.
		return usersStatus == null ? Collections.<SpacesSyncUserStatus>emptyList() : Collections.unmodifiableList(usersStatus);
	}

	@Override
	public String toString() {
		return "SpacesSyncUsersStatusByTransId [usersStatus=" + usersStatus + ", completed=" + completed + ", total="
				+ total + "]";
	}

}
