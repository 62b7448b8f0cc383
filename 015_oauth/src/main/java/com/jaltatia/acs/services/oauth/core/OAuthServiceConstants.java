/*
 * Holds the constants shared by the OAuth service: the service bean names, OAuth request parameter
 * names, the default client id, error text and two tunables read from system properties. The
 * private constructor keeps the class from being instantiated.
 */
package com.jaltatia.acs.services.oauth.core;

/**
 * Constants used in the OAuthService
 * 
 */
public class OAuthServiceConstants {

    public static final String OAUTH_SVC = "oAuthService";

    /**
     * APP_NAME and CLIENT_ID hold the same parameter name, so an application is identified by its
     * OAuth client id.
     */
    public static final String APP_NAME = "client_id";

    // OAuth request parameters.
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_SECRET = "client_secret";
    public static final String CLIENT_ID_DEFAULT_VALUE = "aads";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String REDIRECT_URI= "redirect_uri";
    public static final String APP_CB_URI = "app_cb_uri";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_TYPE = "grant_type";
    public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    public static final String CODE = "code";
    public static final String STATE = "state";
    public static final String OAUTH_TEST_SVC = "oAuthTestService";
    public static final String TEST_REQUEST_ID = "request_id";

    /**
     * Integer.getInteger reads the system property once at class load and falls back to 30, or to
     * 10000 below, when the property is unset or is not a valid integer.
     */
    public static final int RETRY_AFTER_VALUE_S = Integer.getInteger("com.jaltatia.cas.oauth.unavailable.retry.after", 30);
    public static final int SOCKET_TIMEOUT = Integer.getInteger("com.jaltatia.cas.oauth.socket.timeout", 10000);
    
    /**
     * Compared with equals in getUriForApp, so only this exact lower-case value turns device
     * authentication on.
     */
    public static final String DEVICE_AUTH_ENABLED = "enabled";
    public static final String FIND_URI_APP_ERROR = "Failed to find URI for app ";

    private OAuthServiceConstants(){}
}
