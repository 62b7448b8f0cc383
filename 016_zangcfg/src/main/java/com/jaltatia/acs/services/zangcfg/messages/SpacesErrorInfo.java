/*
 * Pair of code and message read from a Spaces error object. Unknown keys are ignored, there are no
 * setters, and toString shows both values.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error Spaces reports for one user of a request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpacesErrorInfo {

	private String code;
	private String message;

	@JsonGetter("code")
	public String getCode() {
		return code;
	}

	@JsonGetter("message")
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "SpacesErrorInfo [code=" + code + ", message=" + message + "]";
	}
}
