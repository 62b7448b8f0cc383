/*
 * Carries one SpacesAuraSettingsSyncResponseStatus as the result of an aura settings sync request,
 * and toString prints only that status.
 */
package com.jaltatia.acs.services.zangcfg.common;

public class SpacesAuraSettingsSyncResponse {


	private SpacesAuraSettingsSyncResponseStatus status;

	public SpacesAuraSettingsSyncResponseStatus getStatus() {
		return status;
	}

	public void setStatus(SpacesAuraSettingsSyncResponseStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "SpacesAuraSettingsSyncResponse [status=" + status + "]";
	}
	

}
