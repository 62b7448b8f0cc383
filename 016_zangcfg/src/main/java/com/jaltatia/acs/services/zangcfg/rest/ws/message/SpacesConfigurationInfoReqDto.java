/*
 * Receives the JSON a client sends to store the Spaces connection settings: the service URI, the
 * API key and secret, the sync and integration flags, and ldap_num_in_sync as a string. Jackson
 * maps each JSON name to its field through @JsonProperty. Two requests are equal when all six
 * fields match. hashCode folds the same six fields, so equal objects hash alike.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The object that is converted from the received 
 * </p>
 * JSON object from the client requesting to store
 * </p>
 * Spaces Configuration.
 * 
 * 
 */
public class SpacesConfigurationInfoReqDto implements Serializable {
	
	/**
	 * A fixed version id keeps serialized instances readable after recompiling, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@JsonProperty("spaces_URI")
	private String		spacesURI;
	
	@JsonProperty("spaces_API_key")
	private String spacesAPIKey;
	
	@JsonProperty("spaces_API_key_secret")
	private String spacesAPIKeySecret;

	@JsonProperty("enable_synch")
	private boolean enableSynch;
	
	@JsonProperty("enable_spaces_integration")
	private boolean enableSpacesIntegration;

	/**
	 * Kept as the string received; nothing here parses it or checks it as a number.
	 */
	@JsonProperty("ldap_num_in_sync")
	private String ldapNumInSync;
	

	/**
	 * @return the enableSpacesIntegration
	 */
	public boolean isEnableSpacesIntegration() {
		return enableSpacesIntegration;
	}
	

	/**
	 * @param isEnableSpacesIntegration 
	 */
	public void setEnableSpacesIntegration(boolean isEnableSpacesIntegration) {
		this.enableSpacesIntegration = isEnableSpacesIntegration;
	}

	/**
	 * @return true or false
	 */
	public boolean isEnableSynch() {
		return enableSynch;
	}

	/**
	 * @param isEnableSynch 
	 */
	public void setEnableSynch(boolean isEnableSynch) {
		this.enableSynch = isEnableSynch;
	}

	/**
	 * @return the spacesURI
	 */
	public String getSpacesURI() {
		return spacesURI;
	}

	/**
	 * @param spacesURI the spacesURI to set
	 */
	public void setSpacesURI(String spacesURI) {
		this.spacesURI = spacesURI;
	}

	/**
	 * @return the spacesAPIKey
	 */
	public String getSpacesAPIKey() {
		return spacesAPIKey;
	}

	/**
	 * @param spacesAPIKey the spacesAPIKey to set
	 */
	public void setSpacesAPIKey(String spacesAPIKey) {
		this.spacesAPIKey = spacesAPIKey;
	}

	/**
	 * @return the spacesAPIKeySecret
	 */
	public String getSpacesAPIKeySecret() {
		return spacesAPIKeySecret;
	}

	/**
	 * @param spacesAPIKeySecret the spacesAPIKeySecret to set
	 */
	public void setSpacesAPIKeySecret(String spacesAPIKeySecret) {
		this.spacesAPIKeySecret = spacesAPIKeySecret;
	}

	/**
	 * @return the ldapNumInSync
	 */
	public String getLdapNumInSync() {
		return ldapNumInSync;
	}

	/**
	 * @param ldapNumInSync the ldapNumInSync to set
	 */
	public void setLdapNumInSync(String ldapNumInSync) {
		this.ldapNumInSync = ldapNumInSync;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Folds all six fields in a fixed order. The result starts at 1, and each step multiplies
		// the previous result by 31 and adds the field's hash, with 0 for a null string.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((spacesURI == null) ? 0 : spacesURI.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. Example with
		// every string null and both flags false: 31, then 2198, 69375, 2150625, 66669375, and
		// finally 2066750625.
		result = prime * result + (enableSynch ? 1231 : 1237);
		result = prime * result + (enableSpacesIntegration ? 1231 : 1237);
		result = prime * result 
				+ ((spacesAPIKey == null) ? 0 : spacesAPIKey.hashCode());
		result = prime * result + 
				((spacesAPIKeySecret == null) ? 0 : spacesAPIKeySecret.hashCode());
		result = prime * result 
				+ ((ldapNumInSync == null) ? 0 : ldapNumInSync.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// An object always equals itself. Null, or a different runtime class including a subclass,
		// never equals this object, which keeps the comparison symmetric.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SpacesConfigurationInfoReqDto other = (SpacesConfigurationInfoReqDto) obj;
		// Each string field is compared null-safely: two nulls match, a single null does not, and
		// otherwise String.equals decides.
		if (spacesURI == null) {
			if (other.spacesURI != null)
				return false;
		} else if (!spacesURI.equals(other.spacesURI))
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
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The API key and secret are left out of this text, although equality still depends on
		// them.
		return "SpacesConfigurationInfoReqDto [spacesURI=" + spacesURI
				+ ", ldapNumInSync=" + ldapNumInSync + ", enableSynch="
				+ enableSynch	+ ", enableSpacesIntegretion="
				+ enableSpacesIntegration + "]";
	}
	
}
