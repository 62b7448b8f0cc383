/*
 * Fixed set of OAuth test outcomes, each carrying a readable message; the resources pass
 * getStatus() text to OAuthTestService to record how far a test request got.
 */
package com.jaltatia.acs.services.oauth.rest.ws.dto;

// Enum class for OAuth Test status
public enum OAuthTestStatus {

    AUTHORIZATION_URL_GENERATED("Test Id generated"),
    CODE_FROM_IDP_RECEIVED("SAML token from IDP received"),
    TOKEN_GENERATED("Access token generated succesfully"),
    TOKEN_VALID("Generated token is valid"),
    KEYCLOAK_DOWN("Keycloak service is unavailable"),
    TOKEN_PARSER_ERROR("Could not parse token"),
    TOKEN_INVALID("Generated token is invalid"),
    TOKEN_NOT_RECEIVED("Exception in generting token from IDP code"),
    OAUTH_NOT_ENABLED("OAuth is not enabled. Please enable oauth"),
    ISSUER_UNAVAILABLE("Issuer unavailable in AADS, Please configure client"),
    SERVICE_UNAVAILABLE("OAuth Service unavailable. Please configure oauth");

    /**
     * Message returned by getStatus; the shown code assigns it only in the constructor.
     */
    String status = null;

    private OAuthTestStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the message text, not the constant name, so the stored status is this sentence
     * rather than e.g. TOKEN_VALID.
     */
    public String getStatus() {
        return status;
    }
}
