/*
 * Wrapper for the data key of a company licence reply, with other keys ignored. Callers must
 * handle a null from getData before they read the licence.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the Spaces API to "licences of a company": the licence under "data" (null when the
 * company has none).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesCompanyLicenseInfo {

	private SpacesCompanyLicenseData data;

	@JsonGetter("data")
	public SpacesCompanyLicenseData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "SpacesCompanyLicenseInfo [data=" + data + "]";
	}
}
