/*
 * Carries the settings and state returned for the spaces configuration: URI, domains, API key and
 * secret, sync and integration flags, LDAP sync count, company name, status text, license entries
 * and a GW flag. Jackson maps it to and from JSON, using the keys named in @JsonProperty where
 * present and bean names elsewhere. The domains array is copied on the way in and out, but the
 * license list is shared by reference. equals and hashCode cover all twelve fields, while toString
 * prints only some of them.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpacesConfigurationInfoResDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
    /**
     * The annotation on the field renames the whole property, so both reading and writing JSON use
     * spaces_URI rather than the bean name.
     */
    @JsonProperty("spaces_URI")
    private  String spacesURI;

    private String[] domains;
    
	@JsonProperty("spaces_API_key")
    private  String spacesAPIKey;
    
	@JsonProperty("spaces_API_key_secret")
    private  String spacesAPIKeySecret;

    private boolean enableSynch;
    
    @JsonProperty("enable_spaces_integration")
    private boolean enableSpacesIntegration;
    
    @JsonProperty("ldap_num_in_sync")
    private String ldapNumInSync;
    
    private String spacesAPICompanyName;
    
    private String status;
    
    private String statusMessage;
    
    /**
     * Starts as an empty list, so a new instance serializes as an empty array rather than null,
     * unless setLicenseInformation is given null.
     */
    private List<SpacesLicenseInfoDto> licenseInformation = new ArrayList<SpacesLicenseInfoDto>();

    private boolean spacesGWConfigured;

	public boolean isEnableSpacesIntegration() {
		return enableSpacesIntegration;
	}

	public void setEnableSpacesIntegration(boolean enableSpacesIntegration) {
		this.enableSpacesIntegration = enableSpacesIntegration;
	}

	public boolean isEnableSynch() {
		return enableSynch;
	}

	public void setEnableSynch(boolean enableSynch) {
		this.enableSynch = enableSynch;
	}

	public String getSpacesURI() {
		return spacesURI;
	}

	public void setSpacesURI(String spacesURI) {
		this.spacesURI = spacesURI;
	}

	/**
	 * Returns a copy, so callers cannot change this object's array, and null stays null; a shallow
	 * copy is enough because String elements are immutable.
	 */
	public String[] getDomains() {
		return domains == null ? null : domains.clone();
	}

	/**
	 * Stores a copy of the caller's array. For example, after setting {"a"} and then changing the
	 * caller's element 0 to "b", getDomains() still returns {"a"}.
	 */
	public void setDomains(String[] domain) {
		this.domains = domain == null ? null : domain.clone();
	}

	public String getSpacesAPIKey() {
		return spacesAPIKey;
	}

	public void setSpacesAPIKey(String spacesAPIKey) {
		this.spacesAPIKey = spacesAPIKey;
	}

	public String getSpacesAPIKeySecret() {
		return spacesAPIKeySecret;
	}

	public void setSpacesAPIKeySecret(String spacesAPIKeySecret) {
		this.spacesAPIKeySecret = spacesAPIKeySecret;
	}

	public boolean isSpacesGWConfigured() {
		return spacesGWConfigured;
	}

	public void setSpacesGWConfigured(boolean spacesGWConfigured) {
		this.spacesGWConfigured = spacesGWConfigured;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getSpacesAPICompanyName() {
		return spacesAPICompanyName;
	}

	public void setSpacesAPICompanyName(String spacesAPICompanyName) {
		this.spacesAPICompanyName = spacesAPICompanyName;
	}
	
	/**
	 * Keeps the given list itself rather than a copy; null is accepted, and equals and hashCode
	 * then treat the field as null.
	 */
	public void setLicenseInformation(List<SpacesLicenseInfoDto> licenseInformation) {
		this.licenseInformation = licenseInformation;
	}
	
	/**
	 * Returns the live list, so adding to it changes this object and its hashCode.
	 */
	public List<SpacesLicenseInfoDto> getLicenseInformation() {
		return licenseInformation;
	}
	
	public String getLdapNumInSync() {
		return ldapNumInSync;
	}

	public void setLdapNumInSync(String ldapNumInSync) {
		this.ldapNumInSync = ldapNumInSync;
	}
	

	@Override
    public int hashCode() {
        // Uses all twelve fields with the multiply-by-31 scheme: null fields add 0, and booleans
        // add 1231 or 1237, the same values Boolean.hashCode gives. Any field added to equals must
        // also be added here.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((spacesURI == null) ? 0 : spacesURI.hashCode());
        result = prime * result + Arrays.hashCode(domains);
        result = prime * result + (enableSynch ? 1231 : 1237);
        result = prime * result + (enableSpacesIntegration ? 1231 : 1237);
        result = prime * result + ((spacesAPIKey == null) ? 0 : spacesAPIKey.hashCode());
        result = prime * result + ((spacesAPIKeySecret == null) ? 0 : spacesAPIKeySecret.hashCode());
        result = prime * result + ((ldapNumInSync == null) ? 0 : ldapNumInSync.hashCode());
        result = prime * result + ((spacesAPICompanyName == null) ? 0 : spacesAPICompanyName.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((statusMessage == null) ? 0 : statusMessage.hashCode());
        result = prime * result + ((licenseInformation == null) ? 0 : licenseInformation.hashCode());
        result = prime * result + (spacesGWConfigured ? 1231 : 1237);
        return result;
    }

	
	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (getClass() != obj.getClass())
            return false;
        SpacesConfigurationInfoResDto other = (SpacesConfigurationInfoResDto) obj;
        if (spacesURI == null) {
            if (other.spacesURI != null)
                return false;
        } else if (!spacesURI.equals(other.spacesURI))
            return false;
        // Compares by content: arrays holding the same strings in the same order are equal even if
        // they are different objects, and two nulls also count as equal.
        if (!Arrays.equals(domains, other.domains))
            return false;
        if (enableSynch != other.enableSynch)
            return false;
        if (enableSpacesIntegration != other.enableSpacesIntegration)
            return false;
        if (spacesAPIKey == null) {
            if (other.spacesAPIKey != null)
                return false;
        } else if (!spacesAPIKey.equals(other.spacesAPIKey))
            return false;
        if (spacesAPIKeySecret == null) {
            if (other.spacesAPIKeySecret != null)
                return false;
        } else if (!spacesAPIKeySecret.equals(other.spacesAPIKeySecret))
            return false;
        if (ldapNumInSync == null) {
            if (other.ldapNumInSync != null)
                return false;
        } else if (!ldapNumInSync.equals(other.ldapNumInSync))
            return false;
        if (spacesAPICompanyName == null) {
            if (other.spacesAPICompanyName != null)
                return false;
        } else if (!spacesAPICompanyName.equals(other.spacesAPICompanyName))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (statusMessage == null) {
            if (other.statusMessage != null)
                return false;
        } else if (!statusMessage.equals(other.statusMessage))
            return false;
        // List.equals compares elements with their own equals. SpacesLicenseInfoDto keeps
        // Object.equals, so two lists match only when they hold the same entry objects in the same
        // order.
        if (licenseInformation == null) {
            if (other.licenseInformation != null)
                return false;
        } else if (!licenseInformation.equals(other.licenseInformation))
            return false;
        if (spacesGWConfigured != other.spacesGWConfigured)
            return false;
        return true;
    }


	@Override
	public String toString() {
		// Prints spacesURI, domains, ldapNumInSync, both enable flags, company name, status,
		// statusMessage and the GW flag; the API key, its secret and the license list are not
		// included.
		return "SpacesConfigurationInfoResDto [SpacesURI=" + spacesURI + ", domain=" + Arrays.toString(domains) + 
		", ldapNumInSync=" + ldapNumInSync + ", enableSynch=" + enableSynch + ", enableSpacesIntegretion=" + enableSpacesIntegration
		+ ", spacesAPICompanyName=" + spacesAPICompanyName + ", status=" + status + 
		", statusMessage=" + statusMessage + ", spacesGWConfigured=" + spacesGWConfigured + "]";
	}

    
}
