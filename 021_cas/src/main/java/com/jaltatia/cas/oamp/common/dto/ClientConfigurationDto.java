/*
 * Serializable record of fifteen string settings for one client, identified by clientId:
 * discovery, issuer, auth, token, device-auth, JWKS and proxy URLs, plus a client secret, callback
 * and similar values. Instances sort by clientId alone through compareTo, while equals and
 * hashCode compare all fifteen fields. Ordering and equality therefore disagree whenever two
 * entries share a clientId but differ elsewhere. toString prints thirteen fields and omits keyInfo
 * and clientSecret. A field added later must be threaded through the full constructor, hashCode,
 * equals and, if wanted, toString.
 */
package com.jaltatia.cas.oamp.common.dto;

import java.io.Serializable;

public class ClientConfigurationDto implements Serializable, Comparable<ClientConfigurationDto> {

    private static final long serialVersionUID = 1L;
    /**
     * Every field starts as an empty string except deviceAuthEnabled, which starts as "disabled".
     * These defaults hold only for the no-argument constructor, because the full constructor
     * overwrites all fifteen fields, nulls included.
     */
    private String clientId = "";
    private String discoveryURL = "";
    private String issuer = "";
    private String authURL = "";
    private String tokenURL = "";
    private String keyInfo = "";
    private String emailAttribute = "";
    private String clientSecret = "";
    private String callback = "";
    private String authorizeEndpoint = "";
    private String deviceAuthEnabled = "disabled";
    private String deviceAuthURL = "";
    private String jwksURL = "";
    private String clientName = "";
    private String proxyURL = "";

    /**
     * Assigns the fifteen arguments in order with no checks, so a null argument leaves that field
     * null, and a null deviceAuthEnabled replaces the "disabled" default. All parameters are
     * String, so two swapped arguments, say authURL and tokenURL, still compile and land in each
     * other's fields. The twelfth parameter is spelled deviceAuthUrl but fills deviceAuthURL.
     */
    public ClientConfigurationDto(String clientId, String discoveryURL, String issuer, String authURL, String tokenURL, String keyInfo,
            String emailAttribute, String clientSecret, String callback, String authorizeEndpoint, String deviceAuthEnabled,
            String deviceAuthUrl, String jwksURL, String clientName, String proxyURL) {
        this.clientId = clientId;
        this.discoveryURL = discoveryURL;
        this.issuer = issuer;
        this.authURL = authURL;
        this.tokenURL = tokenURL;
        this.keyInfo = keyInfo;
        this.emailAttribute = emailAttribute;
        this.clientSecret = clientSecret;
        this.callback = callback;
        this.authorizeEndpoint = authorizeEndpoint;
        this.deviceAuthEnabled = deviceAuthEnabled;
        this.deviceAuthURL = deviceAuthUrl;
        this.jwksURL = jwksURL;
        this.clientName = clientName;
        this.proxyURL = proxyURL;
    }

    /**
     * Keeps the declared defaults until setters change them.
     */
    public ClientConfigurationDto() {
    }

    /**
     * @return the clientID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the client ID to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the discoveryURL
     */
    public String getDiscoveryURL() {
        return discoveryURL;
    }

    /**
     * @param discoveryURL the discoveryURL to set
     */
    public void setDiscoveryURL(String discoveryURL) {
        this.discoveryURL = discoveryURL;
    }

    /**
     * @return the issuer
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * @param issuer the Issuer to set
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * @return the authURL
     */
    public String getAuthURL() {
        return authURL;
    }

    /**
     * @param authURL the authURL to set
     */
    public void setAuthURL(String authURL) {
        this.authURL = authURL;
    }

    /**
     * @return the tokenURL
     */
    public String getTokenURL() {
        return tokenURL;
    }

    /**
     * @param tokenURL the tokenURL to set
     */
    public void setTokenURL(String tokenURL) {
        this.tokenURL = tokenURL;
    }

    /**
     * @return the keyInfo
     */
    public String getKeyInfo() {
        return keyInfo;
    }

    /**
     * Setters store whatever string they are given, including null. No format or URL check is made
     * anywhere in this class.
     */
    public void setKeyInfo(String keyInfo) {
        this.keyInfo = keyInfo;
    }

    /**
     * @return the emailAttribute
     */
    public String getEmailAttribute() {
        return emailAttribute;
    }

    public void setEmailAttribute(String emailAttribute) {
        this.emailAttribute = emailAttribute;
    }

    /**
     * @return the clientSecret
     */
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * @return the callback
     */
    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * @return the authorizeEndpoint
     */
    public String getAuthorizeEndpoint() {
        return authorizeEndpoint;
    }

    public void setAuthorizeEndpoint(String authorizeEndpoint) {
        this.authorizeEndpoint = authorizeEndpoint;
    }

    /**
     * @return the deviceAuthEnabled
     */
    public String getDeviceAuthEnabled() {
        return deviceAuthEnabled;
    }

    /**
     * deviceAuthEnabled is a string rather than a boolean. The only value this class supplies
     * itself is the "disabled" default, and equals compares it case-sensitively.
     */
    public void setDeviceAuthEnabled(String deviceAuthEnabled) {
        this.deviceAuthEnabled = deviceAuthEnabled;
    }

    /**
     * @return the deviceAuthURL
     */
    public String getDeviceAuthURL() {
        return deviceAuthURL;
    }

    public void setDeviceAuthURL(String deviceAuthURL) {
        this.deviceAuthURL = deviceAuthURL;
    }

    /**
     * @return the jwksURL
     */
    public String getJwksURL() {
        return jwksURL;
    }

    public void setJwksURL(String jwksURL) {
        this.jwksURL = jwksURL;
    }

    /**
     * @return the clientName
     */
    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * @return the proxyURL
     */
    public String getProxyURL() {
        return proxyURL;
    }

    public void setProxyURL(String proxyURL) {
        this.proxyURL = proxyURL;
    }

    /**
     * Orders by clientId using String.compareTo, which compares UTF-16 code units and is
     * case-sensitive: "Zeta" sorts before "alpha" because 'Z' is 90 and 'a' is 97. A null clientId
     * on either side throws NullPointerException. Because only clientId is compared, a TreeSet or
     * TreeMap treats two configurations with the same clientId as one entry, even when equals says
     * they differ.
     */
    @Override
    public int compareTo(ClientConfigurationDto o) {
        return this.getClientId().compareTo(o.getClientId());
    }

    @Override
    public int hashCode() {
        // Folds all fifteen fields with multiplier 31, with null counting as 0. The field order
        // here differs from the declaration order, which does not matter as long as the same
        // fields as in equals are included. As in equals, clientSecret and keyInfo take part, so
        // two entries that differ only in their secret hash differently.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((authURL == null) ? 0 : authURL.hashCode());
        result = prime * result + ((authorizeEndpoint == null) ? 0 : authorizeEndpoint.hashCode());
        result = prime * result + ((callback == null) ? 0 : callback.hashCode());
        result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
        result = prime * result + ((clientSecret == null) ? 0 : clientSecret.hashCode());
        result = prime * result + ((discoveryURL == null) ? 0 : discoveryURL.hashCode());
        result = prime * result + ((emailAttribute == null) ? 0 : emailAttribute.hashCode());
        result = prime * result + ((issuer == null) ? 0 : issuer.hashCode());
        result = prime * result + ((keyInfo == null) ? 0 : keyInfo.hashCode());
        result = prime * result + ((tokenURL == null) ? 0 : tokenURL.hashCode());
        result = prime * result + ((deviceAuthEnabled == null) ? 0 : deviceAuthEnabled.hashCode());
        result = prime * result + ((deviceAuthURL == null) ? 0 : deviceAuthURL.hashCode());
        result = prime * result + ((jwksURL == null) ? 0 : jwksURL.hashCode());
        result = prime * result + ((clientName == null) ? 0 : clientName.hashCode());
        result = prime * result + ((proxyURL == null) ? 0 : proxyURL.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The getClass comparison means a subclass instance is never equal to a plain
        // ClientConfigurationDto, even with the same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ClientConfigurationDto other = (ClientConfigurationDto) obj;
        // Each block below compares one field null-safely and returns false at the first mismatch.
        // These fifteen checks must stay in step with hashCode so that equal objects share a hash.
        if (authURL == null) {
            if (other.authURL != null) {
                return false;
            }
        } else if (!authURL.equals(other.authURL)) {
            return false;
        }
        if (authorizeEndpoint == null) {
            if (other.authorizeEndpoint != null) {
                return false;
            }
        } else if (!authorizeEndpoint.equals(other.authorizeEndpoint)) {
            return false;
        }
        if (callback == null) {
            if (other.callback != null) {
                return false;
            }
        } else if (!callback.equals(other.callback)) {
            return false;
        }
        if (clientId == null) {
            if (other.clientId != null) {
                return false;
            }
        } else if (!clientId.equals(other.clientId)) {
            return false;
        }
        if (clientSecret == null) {
            if (other.clientSecret != null) {
                return false;
            }
        } else if (!clientSecret.equals(other.clientSecret)) {
            return false;
        }
        if (discoveryURL == null) {
            if (other.discoveryURL != null) {
                return false;
            }
        } else if (!discoveryURL.equals(other.discoveryURL)) {
            return false;
        }
        if (emailAttribute == null) {
            if (other.emailAttribute != null) {
                return false;
            }
        } else if (!emailAttribute.equals(other.emailAttribute)) {
            return false;
        }
        if (issuer == null) {
            if (other.issuer != null) {
                return false;
            }
        } else if (!issuer.equals(other.issuer)) {
            return false;
        }
        if (keyInfo == null) {
            if (other.keyInfo != null) {
                return false;
            }
        } else if (!keyInfo.equals(other.keyInfo)) {
            return false;
        }
        if (tokenURL == null) {
            if (other.tokenURL != null) {
                return false;
            }
        } else if (!tokenURL.equals(other.tokenURL)) {
            return false;
        }
        if (deviceAuthEnabled == null) {
            if (other.deviceAuthEnabled != null) {
                return false;
            }
        } else if (!deviceAuthEnabled.equals(other.deviceAuthEnabled)) {
            return false;
        }
        if (deviceAuthURL == null) {
            if (other.deviceAuthURL != null) {
                return false;
            }
        } else if (!deviceAuthURL.equals(other.deviceAuthURL)) {
            return false;
        }
        if (jwksURL == null) {
            if (other.jwksURL != null) {
                return false;
            }
        } else if (!jwksURL.equals(other.jwksURL)) {
            return false;
        }
        if (clientName == null) {
            if (other.clientName != null) {
                return false;
            }
        } else if (!clientName.equals(other.clientName)) {
            return false;
        }
        // proxyURL is the last field checked, so reaching the final return means all fifteen
        // fields matched.
        if (proxyURL == null) {
            if (other.proxyURL != null) { return false; }
        } else if (!proxyURL.equals(other.proxyURL)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // keyInfo and clientSecret are left out of this string, so output built from toString does
        // not show them.
        return "ClientConfigurationDto [clientId=" + clientId + ", discoveryURL=" + discoveryURL + ", issuer=" + issuer + ", authURL=" + authURL
                + ", tokenURL=" + tokenURL + ", emailAttribute=" + emailAttribute + ", callback="
                + callback + ", authorizeEndpoint=" + authorizeEndpoint + ", deviceAuthEnabled=" + deviceAuthEnabled + ", deviceAuthURL=" + deviceAuthURL
                + ", jwksURL=" + jwksURL + ", clientName=" + clientName + ", proxyURL=" + proxyURL + "]";
    }
}
