/*
 * Holds per-user license allocation results as an array; toString prints "null" until setData has
 * given it one.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import java.util.Arrays;

public class SpacesAllocateLicenseResponse {
	
	private SpacesAllocateLicenseUserResponse[] data;

	public SpacesAllocateLicenseUserResponse[] getData() {
		return data;
	}

	public void setData(SpacesAllocateLicenseUserResponse[] userData) {
		this.data = userData;
	}

	@Override
	public String toString() {
		return Arrays.toString(data);
	}
}
