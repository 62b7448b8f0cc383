/*
 * Runs the OAuth test flow on top of OAuthTestStatusDAO. It creates a request record under a
 * random id, builds the authorize and token endpoint URLs from the configured REST front end, and
 * checks a returned access token against the OAuth client settings found for the token's issuer.
 * Each check outcome is appended to the request's status list and the pass or fail result is
 * stored, so getTestStatus reads back the whole history. DAO CEExceptions are rethrown as
 * OAuthServiceException, except in the three-argument updateStatus, which only logs them.
 */
package com.jaltatia.acs.services.oauth.test;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatus;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;
import com.jaltatia.cas.auth.methods.JWTAuthenticatorMethod;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.oauth.dao.ClientOAuthConfigDAO;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;
import com.jaltatia.cas.oauth.utils.OAuthUtils;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.nimbusds.jwt.SignedJWT;

import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang.RandomStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthTestServiceImpl implements OAuthTestService {

	private static final Logger LOGGER = LoggerManager.getLogger(OAuthTestServiceImpl.class.getName());

	private static final int RANDOM_ID_LENGTH = 8;
	private static final int DEFAULT_HTTPS_PORT = 443;
	// Request ids give access to the stored test status, so they must not be guessable
	private static final SecureRandom SECURE_RANDOM = new SecureRandom();
	
	private static final String RESOURCE_TOKEN = "/acs/resources/token";
	/**
	 * Passed to the token check when the issuer's settings have no client name. It is read once at
	 * class load from com.jaltatia.cas.oauth.client and defaults to "aads".
	 */
	private static final String DEFAULT_CLAIM_CLIENT_ID = System.getProperty("com.jaltatia.cas.oauth.client", "aads");
    
    
    OAuthTestStatusDAO oauthTestDao;
    /**
     * Looked up from StoresHolder when the service is built, and used only to find client settings
     * by token issuer.
     */
    private ClientOAuthConfigDAO oauthConfigDAO;

	public OAuthTestServiceImpl(OAuthTestStatusDAO oauthTestDao) {
		this.oauthTestDao = oauthTestDao;
		oauthConfigDAO = StoresHolder.getClientOAuthConfigDAO();
	}

	@Override
	public String appendParam(String authorizationUrl, String paramName, String paramValue) throws OAuthServiceException {
		if (CommonUtils.isStringNullOrEmpty(authorizationUrl)) {
			throw new OAuthServiceException("Authorization url is empty or null");
		}
		
		StringBuilder sb =new StringBuilder(authorizationUrl)
				.append("&").append(paramName).append("=").append(paramValue);
		
	    return sb.toString();
	}

	@Override
	public String generateRandomRequestId() {
		// Eight characters drawn from letters only (numbers off, no explicit character set), using
		// SECURE_RANDOM.
		return RandomStringUtils.random(RANDOM_ID_LENGTH, 0, 0, true, false, null, SECURE_RANDOM);
	}

	@Override
	public OAuthTestStatusDTO saveRequest(String clientId, String requestId, String authorizationUrl) throws OAuthServiceException {
		// Only the id and URL are set here; the token, result and status start as null and are
		// filled in later by the update methods.
		OAuthTestStatusDTO oAuthTestStatusDTO = new OAuthTestStatusDTO(requestId, authorizationUrl, null, null, null);
		try {
			oauthTestDao.save(oAuthTestStatusDTO);
		} catch (CEException e) {
			throw new OAuthServiceException("Cannot store oauth test request",e);
		}
		return oAuthTestStatusDTO;
	}

	@Override
	public void updateStatus(String requestId, String updatedStatus) throws OAuthServiceException {
		try {
			oauthTestDao.updateStatusByRequestId(requestId, updatedStatus);
		} catch (CEException e) {
			throw new OAuthServiceException( "Cannot update access token in database", e);
		}
		
	}

	@Override
	public void updateToken(String requestId, String accessToken) throws OAuthServiceException {
		try {
			oauthTestDao.updateTokenByRequestId(requestId, accessToken);
		} catch (CEException e) {
			throw new OAuthServiceException( "Cannot update access token in database", e);
		}
		
	}

	@Override
	public String getAuthorizeEndpoint() throws OAuthServiceException {
		ConfigurationCache configCache = StoresHolder.getConfigurationCache();
		// The endpoint is built only when the OAuth API is provided, and configuration is read
		// only in that branch; otherwise this logs and throws.
		if (OAuthUtils.isOAuthAPIProvided()) {
				try {
					return OAuthUtils.buildTestAuthorizeEndpoint(configCache.getRestFrontendScheme(), configCache.getRestFrontendHost(), configCache.getRestFrontendPort());
				} catch (CommonDataStoreException e) {
		            LOGGER.logException(e, new Object[] {"Failed to fetch the system configuration: ", e});
					throw new OAuthServiceException("Could not get authorization endpoint", e);
				}
		}
        LOGGER.info("Could not get authorization endpoint: ");
        throw new OAuthServiceException("Could not get authorization endpoint");
	}
	
	@Override
	public String getAADSOAuthTokenEndpoint() throws OAuthServiceException {
			try {
			// Unlike getAuthorizeEndpoint, the front-end settings are read before the OAuth API
			// check, so a configuration read failure is reported even when the API is not
			// provided.
			ConfigurationCache configCache = StoresHolder.getConfigurationCache();
	        String frontEndScheme = configCache.getRestFrontendScheme();
	        String frontEndHost = configCache.getRestFrontendHost();
	        int port = configCache.getRestFrontendPort();

	        if (OAuthUtils.isOAuthAPIProvided()) {
	            StringBuilder location = new StringBuilder();
	            location.append(frontEndScheme).append("://").append(frontEndHost);
	            if (port != DEFAULT_HTTPS_PORT) {
	                location.append(":").append(port);
	            }
	            location.append(RESOURCE_TOKEN);
	            return location.toString();
	        }
	        
	        LOGGER.info("Could not get authorization endpoint: ");
	        throw new OAuthServiceException("Could not get authorization endpoint");
		} catch (CommonDataStoreException e) {
            LOGGER.logException(e, new Object[] {"Could not get authorization endpoint: ", e});
			throw new OAuthServiceException("Could not get authorization endpoint", e);
		}
    }

	@Override
	public OAuthTestStatusDTO getTestStatus(String requestId) throws OAuthServiceException {
		try {
			return oauthTestDao.findByRequestId(requestId);
		} catch (CEException e) {
            LOGGER.logException(e, new Object[] {"Failed to fetch the test status: ", e});
			throw new OAuthServiceException("Could not get test status from database", e);
		}
	}

	@Override
	public void updateStatus(String requestId, String status, boolean flag) {
		try {
			updateStatus(requestId, status);
		} catch (OAuthServiceException e) {
			LOGGER.logException(e, new Object[] {"Could not update oauth test status ",  e});
		}
	}
	
	/**
	 * Appends several entries in one statement and keeps their order.
	 */
	private void updateStatus(String requestId, List<String> updates) throws OAuthServiceException {
		try {
			oauthTestDao.updateStatusByRequestId(requestId, updates);
		} catch (CEException e) {
			throw new OAuthServiceException( "Cannot update access token in database", e);
		}
		
	}
	
	private void updateTestResult(String requestId, Boolean result) throws OAuthServiceException {
		try {
			oauthTestDao.updateResultByRequestId(requestId, result);
		} catch (CEException e) {
			throw new OAuthServiceException( "Cannot update result token in database", e);
		}
	}

	@Override
	public void validateToken(String requestId, String accessTokenJson) throws OAuthServiceException {
		// The input is the token response JSON, not the bare token, so its "access_token" field is
		// extracted first. A JSON failure throws TOKEN_INVALID without writing any status.
		String accessToken = null;
		try {
			JSONObject jsonObject = new JSONObject(accessTokenJson);
			accessToken = jsonObject.getString("access_token");
		} catch (JSONException jsonException) {
            LOGGER.logException(jsonException, new Object[] {"Could not parse OAuth Test Token JSON ", jsonException});
			throw new OAuthServiceException(OAuthTestStatus.TOKEN_INVALID.getStatus());
		}
		JWTAuthenticatorMethod jwtAuthenticatorMethod = new JWTAuthenticatorMethod();
		try {
			SignedJWT token = SignedJWT.parse(accessToken);
			if (token != null) {
				String issuer = token.getJWTClaimsSet().getIssuer();
				// The issuer claim selects the client settings. With no match, ISSUER_UNAVAILABLE
				// is appended before throwing, and no result is stored.
				OAuthClientSettings settings = oauthConfigDAO.findByIssuer(issuer);
				if (settings == null) {
					updateStatus(requestId, OAuthTestStatus.ISSUER_UNAVAILABLE.getStatus());
					LOGGER.info("No configuration for issuer defined: " + issuer);
					throw new OAuthServiceException(OAuthTestStatus.ISSUER_UNAVAILABLE.getStatus());
				}
				String claimClientId = CommonUtils.isStringNullOrEmpty(settings.getClientName()) ? DEFAULT_CLAIM_CLIENT_ID : settings.getClientName();
				
				// Validation returns a list of error messages; a null or empty list means the
				// token passed.
				List<String> errors = jwtAuthenticatorMethod.validateTokenForTestRequest(token, settings, claimClientId);
				if (!CommonUtils.isCollectionNullOrEmpty(errors)) {
					// The order matters because the status column is append-only. For example,
					// errors [e1, e2] leave the history ending in e1, e2 and then the
					// TOKEN_INVALID status, after which the result is set to false.
					updateStatus(requestId, errors);
					updateStatus(requestId, OAuthTestStatus.TOKEN_INVALID.getStatus());
					updateTestResult(requestId, false);
					throw new OAuthServiceException("Token is invalid");
				}
				// On success, TOKEN_VALID is appended and the result is set to true, and no
				// exception is thrown.
				updateStatus(requestId, OAuthTestStatus.TOKEN_VALID.getStatus());
				updateTestResult(requestId, true);

			}
		} catch (ParseException | InvalidKeyException e) {
			// Parse or key failures append a fixed message and then TOKEN_INVALID, but leave the
			// stored result unchanged. If writing either status fails, that OAuthServiceException
			// propagates instead.
			updateStatus(requestId, "Could not parse/validate token");
			updateStatus(requestId, OAuthTestStatus.TOKEN_INVALID.getStatus());
			LOGGER.logException(e, new Object[] {"Could not parse/validate OAuth Test Token ",  e});
			throw new OAuthServiceException(OAuthTestStatus.TOKEN_INVALID.getStatus());
		}
	}

}
