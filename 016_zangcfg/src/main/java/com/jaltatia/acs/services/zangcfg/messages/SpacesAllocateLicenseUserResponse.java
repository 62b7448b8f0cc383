/*
 * Read-only result entry for one user, with only getters, mapped to the keys user_id and error.
 * Unknown keys in the reply are ignored rather than failing the read.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The result of a licence allocation for one user: the user id, and the error when it failed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesAllocateLicenseUserResponse {

	private String userId;
	/**
	 * Null when no error was set, so callers check it before reading its code or message.
	 */
	private SpacesErrorInfo error;

	@JsonGetter("user_id")
	public String getUserId() {
		return userId;
	}

	@JsonGetter("error")
	public SpacesErrorInfo getError() {
		return error;
	}

	@Override
	public String toString() {
		return "SpacesAllocateLicenseUserResponse [userId=" + userId + ", error=" + error + "]";
	}
}
