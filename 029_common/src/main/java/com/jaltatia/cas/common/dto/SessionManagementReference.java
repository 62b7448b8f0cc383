package com.jaltatia.cas.common.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionManagementReference {
	
	private final String username;
	
	private final String href;

	private final int timeout;

	/**
	 * Contains reference for the last login in this session but contains a timeout value for maximum time non-active session can live in cache defined by last login.
	 */
	public SessionManagementReference(@JsonProperty("username") String username,
	        @JsonProperty("href") String href,
	        @JsonProperty("timeout") int timeout) {
		super();
		this.username = username;
		this.href = href;
		this.timeout = timeout;
	}

	public String getUsername() {
		return username;
	}

	public String getHref() {
		return href;
	}

	public int getTimeout() {
		return timeout;
	}

	@Override
	public String toString() {
		return "SessionManagementReference [username=" + username + ", href=" + href + ", timeout=" + timeout + "]";
	}
}
