package com.jaltatia.cas.spaces.sso.service.common;

import java.util.Arrays;
import java.util.List;

/**
 * Plain bean bound by Jackson through its getters and setters. Every field may be null except the
 * flag, which defaults to false.
 */
public class SSOSettings {

    /**
     * Jackson names the property after isEnabled()/setEnabled, so the JSON key is "enabled", not
     * "isEnabled".
     */
    private boolean isEnabled;
    private String spacesDomain;
    private List<String> emailDomains;
    private List<String> audience;

    /**
     * @return a value indicating whether the SSO is enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Verifies/falsifies the SSO is enabled.
     *
     * @param enabled the value indicating whether SSO is enabled
     */
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * @return the domain of the Spaces Accounts account
     */
    public String getSpacesDomain() {
        return spacesDomain;
    }

    /**
     * Sets the domain of the Spaces Account account
     *
     * @param spacesDomain the domain
     */
    public void setSpacesDomain(String spacesDomain) {
        this.spacesDomain = spacesDomain;
    }

    /**
     * @return the list of email domains allowed for SSO
     */
    public List<String> getEmailDomains() {
        return emailDomains;
    }

    /**
     * Sets the list of email domains allowed for SSO
     *
     * @param emailDomains the list of domains
     */
    public void setEmailDomains(List<String> emailDomains) {
        // The list is kept as passed, not copied, so later changes by the caller show up here.
        this.emailDomains = emailDomains;
    }

    /**
     * @return the list of allowed applications (within spaces which require authentication)
     */
    public List<String> getAudience() {
        return audience;
    }

    /**
     * Sets the list of allowed applications (within spaces which require authentication)
     *
     * @param audience the list of applications
     */
    public void setAudience(List<String> audience) {
        this.audience = audience;
    }

    @Override
    public String toString() {
        // Null lists print as "null" instead of throwing.
        return "SSOSettings{" +
                "isEnabled=" + isEnabled +
                ", spacesDomain='" + spacesDomain + '\'' +
                ", emailDomains=" + (emailDomains == null ? "null" : Arrays.toString(emailDomains.toArray(new String[0]))) +
                ", audience=" + (audience == null ? "null" : Arrays.toString(audience.toArray(new String[0]))) +
                '}';
    }
}
