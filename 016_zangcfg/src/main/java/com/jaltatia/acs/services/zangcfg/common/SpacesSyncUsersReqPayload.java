/*
 * Carries the per-user payloads of one sync request.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class SpacesSyncUsersReqPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SpacesSyncUserReqPayload> users;

	public List<SpacesSyncUserReqPayload> getUsers() {
		return users == null ? null : Collections.unmodifiableList(users);
	}

	public void setUsers(List<SpacesSyncUserReqPayload> users) {
		// Keeps a read-only view, not a copy: a null list is rejected, and later edits to the
		// caller's list still show through.
		this.users = Collections.unmodifiableList(users);
	}

}
