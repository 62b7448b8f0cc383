/*
 * Holds one identity provider's OAuth client settings as plain mutable strings, filled either
 * through the full constructor or through the setters and read back through the getters. equals
 * compares all thirteen fields, while hashCode uses only clientId and issuer. Both of those are
 * among the compared fields, so equal objects still hash alike. toString prints only clientId,
 * issuer and clientName.
 */
package com.jaltatia.cas.oauth.dto;

import java.util.Objects;

/**
 * The OAuth settings of one client (identity provider) of the CAS: the endpoints read from the
 * provider's discovery document, the client credentials and the provider's public keys (JWKS).
 */
public class OAuthClientSettings {

    /**
     * Every field is a nullable String with no validation; the constructor and setters store
     * whatever they are given.
     */
    private String clientId;
    private String discoveryURL;
    private String issuer;
    private String authorizationURL;
    private String tokenURL;
    private String keyInfo;
    private String emailAttribute;
    private String clientSecret;
    /**
     * Held as text like the other fields; nothing in this class parses it into a boolean.
     */
    private String deviceAuthEnabled;
    private String deviceAuthURL;
    private String jwksURL;
    private String clientName;
    private String proxyAddress;

    /**
     * Leaves every field null until the setters fill it, which equals and hashCode treat as
     * ordinary values.
     */
    public OAuthClientSettings() {
    }

    /**
     * The thirteen String arguments follow the field order, so swapping two adjacent arguments
     * still compiles and silently stores values in the wrong fields.
     */
    public OAuthClientSettings(String clientId, String discoveryURL, String issuer, String authorizationURL,
            String tokenURL, String keyInfo, String emailAttribute, String clientSecret, String deviceAuthEnabled,
            String deviceAuthURL, String jwksURL, String clientName, String proxyAddress) {
        this.clientId = clientId;
        this.discoveryURL = discoveryURL;
        this.issuer = issuer;
        this.authorizationURL = authorizationURL;
        this.tokenURL = tokenURL;
        this.keyInfo = keyInfo;
        this.emailAttribute = emailAttribute;
        this.clientSecret = clientSecret;
        this.deviceAuthEnabled = deviceAuthEnabled;
        this.deviceAuthURL = deviceAuthURL;
        this.jwksURL = jwksURL;
        this.clientName = clientName;
        this.proxyAddress = proxyAddress;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDiscoveryURL() {
        return discoveryURL;
    }

    public void setDiscoveryURL(String discoveryURL) {
        this.discoveryURL = discoveryURL;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getAuthorizationURL() {
        return authorizationURL;
    }

    public void setAuthorizationURL(String authorizationURL) {
        this.authorizationURL = authorizationURL;
    }

    public String getTokenURL() {
        return tokenURL;
    }

    public void setTokenURL(String tokenURL) {
        this.tokenURL = tokenURL;
    }

    public String getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(String keyInfo) {
        this.keyInfo = keyInfo;
    }

    public String getEmailAttribute() {
        return emailAttribute;
    }

    public void setEmailAttribute(String emailAttribute) {
        this.emailAttribute = emailAttribute;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getDeviceAuthEnabled() {
        return deviceAuthEnabled;
    }

    public void setDeviceAuthEnabled(String deviceAuthEnabled) {
        this.deviceAuthEnabled = deviceAuthEnabled;
    }

    public String getDeviceAuthURL() {
        return deviceAuthURL;
    }

    public void setDeviceAuthURL(String deviceAuthURL) {
        this.deviceAuthURL = deviceAuthURL;
    }

    public String getJwksURL() {
        return jwksURL;
    }

    public void setJwksURL(String jwksURL) {
        this.jwksURL = jwksURL;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    /**
     * Subclasses pass the instanceof test and null fails it; Objects.equals lets two null fields
     * count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OAuthClientSettings)) {
            return false;
        }
        OAuthClientSettings other = (OAuthClientSettings) o;
        return Objects.equals(clientId, other.clientId)
                && Objects.equals(discoveryURL, other.discoveryURL)
                && Objects.equals(issuer, other.issuer)
                && Objects.equals(authorizationURL, other.authorizationURL)
                && Objects.equals(tokenURL, other.tokenURL)
                && Objects.equals(keyInfo, other.keyInfo)
                && Objects.equals(emailAttribute, other.emailAttribute)
                && Objects.equals(clientSecret, other.clientSecret)
                && Objects.equals(deviceAuthEnabled, other.deviceAuthEnabled)
                && Objects.equals(deviceAuthURL, other.deviceAuthURL)
                && Objects.equals(jwksURL, other.jwksURL)
                && Objects.equals(clientName, other.clientName)
                && Objects.equals(proxyAddress, other.proxyAddress);
    }

    /**
     * Hashing only clientId and issuer stays consistent with equals, because objects equal on
     * every field are also equal on these two; objects that differ only in other fields share a
     * hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(clientId, issuer);
    }

    @Override
    public String toString() {
        return "OAuthClientSettings[clientId=" + clientId + ", issuer=" + issuer + ", clientName=" + clientName + "]";
    }
}
