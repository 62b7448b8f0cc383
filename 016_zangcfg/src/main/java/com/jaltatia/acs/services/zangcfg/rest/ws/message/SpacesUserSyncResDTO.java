/*
 * Mutable holder of a single status string, set through the setter and read back through the
 * getter; it is null until set.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

/**
 * Reply to a forced Spaces user synchronisation: the status of the request.
 */
public class SpacesUserSyncResDTO {

	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "SpacesUserSyncResDTO [status=" + status + "]";
	}
}
