/*
 * Reads the two OAuth system properties and builds the authorize URLs and a native client's
 * default callback by string concatenation. The URL builders share the rule that port 443 is
 * omitted, and the test endpoint is the plain endpoint with a query already started.
 */
package com.jaltatia.cas.oauth.utils;

/**
 * OAuth switches of the installation and the URLs of the application's OAuth API.
 * <p>
 * {@code com.jaltatia.cas.oauth.enabled} (default true) turns sign-in through OAuth identity
 * providers on; {@code com.jaltatia.cas.oauth.api.provided} (default true) says that this
 * application serves the OAuth API (/acs/resources/authorize, /acs/resources/token).
 */
public final class OAuthUtils {

    public static final String AUTHORIZE_PATH = "/acs/resources/authorize";
    private static final int DEFAULT_HTTPS_PORT = 443;

    private OAuthUtils() {
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so a set value such as
     * "yes" or "1" turns the switch off.
     */
    public static boolean isOAuthEnabled() {
        return Boolean.parseBoolean(System.getProperty("com.jaltatia.cas.oauth.enabled", "true"));
    }

    public static boolean isOAuthAPIProvided() {
        return Boolean.parseBoolean(System.getProperty("com.jaltatia.cas.oauth.api.provided", "true"));
    }

    /** The authorize endpoint on the REST front end; the port is left out when it is 443. */
    public static String buildAuthorizeEndpoint(String scheme, String host, int port) {
        StringBuilder url = new StringBuilder().append(scheme).append("://").append(host);
        if (port != DEFAULT_HTTPS_PORT) {
            url.append(':').append(port);
        }
        return url.append(AUTHORIZE_PATH).toString();
    }

    /**
     * The authorize endpoint used by OAuth test requests: the same resource, which tells a test
     * request apart by its request_id parameter; the query part is begun, so the caller appends
     * client_id and request_id with "&".
     */
    public static String buildTestAuthorizeEndpoint(String scheme, String host, int port) {
        return buildAuthorizeEndpoint(scheme, host, port) + "?response_type=code";
    }

    /** The callback of a native client that gave no redirect URI: its own URI scheme. */
    public static String getDefaultCustomCallback(String clientId) {
        return clientId + "://oauth2callback";
    }
}
