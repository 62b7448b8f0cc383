/*
 * JAXB root element that holds one self-test result: the request id and URL, the access token
 * obtained, a success flag and a list of status lines. It can be built empty and filled through
 * the setters, or set whole through the five-argument constructor.
 */
package com.jaltatia.acs.services.oauth.rest.ws.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One OAuth self-test run as stored in acs.oauth_test_status and returned by the admin test resource.
 */
@XmlRootElement
public class OAuthTestStatusDTO {

	private String requestId;
	private String requestUrl;
	private String accessToken;
	/**
	 * A boxed Boolean, so it may be null as well as true or false, and code that unboxes a null
	 * value gets a NullPointerException.
	 */
	private Boolean isTestSuccessful;
	private List<String> status;

	public OAuthTestStatusDTO() {
	}

	public OAuthTestStatusDTO(String requestId, String requestUrl, String accessToken, Boolean isTestSuccessful,
			List<String> status) {
		this.requestId = requestId;
		this.requestUrl = requestUrl;
		this.accessToken = accessToken;
		this.isTestSuccessful = isTestSuccessful;
		// Stores the caller's list itself rather than a copy, so later changes to that list show
		// in this object, and getStatus hands the same list out.
		this.status = status;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Boolean getIsTestSuccessful() {
		return isTestSuccessful;
	}

	public void setIsTestSuccessful(Boolean isTestSuccessful) {
		this.isTestSuccessful = isTestSuccessful;
	}

	public List<String> getStatus() {
		return status;
	}

	public void setStatus(List<String> status) {
		this.status = status;
	}
}
