/*
 * Serializable holder of a single user id. Jackson writes it under the key user_id through the
 * annotated getter, not under the Java name userId.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonGetter;

/**
 * One user of a Spaces licence allocation request.
 */
public class SpacesAllocateLicenseUserPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userId;

	@JsonGetter("user_id")
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "SpacesAllocateLicenseUserPayload [userId=" + userId + "]";
	}
}
