/*
 * Declares the OAuth test operations: building and extending the authorize URL, creating a request
 * record under a random id, recording token and status updates, reading the status back, and
 * validating a returned token.
 */
package com.jaltatia.acs.services.oauth.test;

import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;

public interface OAuthTestService {

	
	 String appendParam(String authorizationUrl, String paramName, String paramValue) throws OAuthServiceException;
	 
	 String generateRandomRequestId();
	 
	 OAuthTestStatusDTO saveRequest(String clientId, String requestId, String authorizationUrl) throws OAuthServiceException;
	 
	 void updateStatus(String requestId, String status) throws OAuthServiceException;
	 
	 void updateToken(String requestId, String token) throws OAuthServiceException;
		 
	 String getAuthorizeEndpoint() throws OAuthServiceException;

	OAuthTestStatusDTO getTestStatus(String requestId) throws OAuthServiceException;

	/**
	 * Unlike the other status update, this variant declares no checked exception.
	 */
	void updateStatus(String requestId, String updatedStatus, boolean append);

	void validateToken(String requestId, String token) throws OAuthServiceException;
	String getAADSOAuthTokenEndpoint() throws OAuthServiceException;

	
}
