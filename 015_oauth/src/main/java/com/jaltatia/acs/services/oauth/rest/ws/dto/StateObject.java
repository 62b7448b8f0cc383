/*
 * Immutable value of four strings with no setters, so Jackson builds it only through the annotated
 * constructor. Because unknown JSON keys are ignored, a state string that carries extra keys still
 * reads back.
 */
package com.jaltatia.acs.services.oauth.rest.ws.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * What the authorize call remembers for the code callback: it travels to the identity provider and
 * back as the OAuth "state" parameter, Base64 of this object's JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StateObject {

	private final String clientId;
	private final String callbackUri;
	private final String clientState;
	private final String requestId;

	/**
	 * Each parameter is bound by its JSON key, so the order of keys in the input does not matter,
	 * and a key missing from the input leaves that field null.
	 */
	@JsonCreator
	public StateObject(@JsonProperty("clientId") String clientId, @JsonProperty("callbackUri") String callbackUri,
			@JsonProperty("clientState") String clientState, @JsonProperty("requestId") String requestId) {
		this.clientId = clientId;
		this.callbackUri = callbackUri;
		this.clientState = clientState;
		this.requestId = requestId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getCallbackUri() {
		return callbackUri;
	}

	public String getClientState() {
		return clientState;
	}

	public String getRequestId() {
		return requestId;
	}
}
