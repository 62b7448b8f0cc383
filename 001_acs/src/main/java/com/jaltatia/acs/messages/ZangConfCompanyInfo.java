/*
 * Envelope for the Spaces company reply: only the data object is read and other top-level keys are
 * ignored. getData returns null if the reply had no data.
 */
package com.jaltatia.acs.messages;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the Spaces API to "the companies this API key administers": the company under "data".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZangConfCompanyInfo {

	private ZangConfCompanyData data;

	@JsonGetter("data")
	public ZangConfCompanyData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ZangConfCompanyInfo [data=" + data + "]";
	}
}
