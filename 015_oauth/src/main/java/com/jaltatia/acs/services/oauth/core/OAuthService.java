package com.jaltatia.acs.services.oauth.core;

import com.jaltatia.acs.services.oauth.core.exceptions.OAuthServiceException;
import com.jaltatia.cas.oauth.dto.OAuthClientSettings;

import java.net.URI;

/**
 * Oauth service interface to fetch providers redirect url and oauth client settings for specific application.
 * 
 */
public interface OAuthService {

    /**
     * Returns the providers redirect url for specific application.
     * If device authentication is enabled then deviceAuthURL is returned, otherwise
     * authorizationURL is returned.
     * 
     * @param appName application name
     * @return redirect url 
     * @throws OAuthServiceException
     */
    URI getUriForApp(String appName) throws OAuthServiceException;

    /**
     * Returns the OAuth client settings for specific application.
     * 
     * @param appName application name
     * @return oauth client settings
     * @throws OAuthServiceException
     */
    OAuthClientSettings getClientSettings(String appName) throws OAuthServiceException;

    /**
     * Whether the auth server for this client answered the latest availability check.
     */
    boolean isAuthServerAvailable(String clientId);

    /**
     * Whether this client has been covered by an availability check yet.
     */
    boolean isAuthServerConfigured(String clientId);

    OAuthClientSettings findClientSettingByIssuer(String issuer);

}
