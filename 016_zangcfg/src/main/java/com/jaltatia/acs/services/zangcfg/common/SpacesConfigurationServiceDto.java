/*
 * Holds one configuration for the Spaces service as a serializable value object: the URI, the
 * domains, the API key and secret, and two on/off flags. Equality and hashing cover all six fields
 * and compare the domains array by content, so two copies built separately with the same values
 * count as equal.
 */
package com.jaltatia.acs.services.zangcfg.common;

import java.io.Serializable;
import java.util.Arrays;

public class SpacesConfigurationServiceDto implements Serializable{


	private static final long serialVersionUID = 1L;
	
	
	private String zangURI;
	private String[] domains;
	private String zangAPIKey;
	private String zangAPIKeySecret;
	private boolean enableSynch;
	private boolean enableZangIntegretion;
	
	
	public boolean isEnableZangIntegretion() {
		return enableZangIntegretion;
	}
	public void setEnableZangIntegretion(boolean enableZangIntegretion) {
		this.enableZangIntegretion = enableZangIntegretion;
	}
	public boolean isEnableSynch() {
		return enableSynch;
	}
	public void setEnableSynch(boolean enableSynch) {
		this.enableSynch = enableSynch;
	}
	public String getZangURI() {
		return zangURI;
	}
	public void setZangURI(String zangURI) {
		this.zangURI = zangURI;
	}


	/**
	 * Returns a copy, so a caller that changes the array does not change this object or its hash
	 * code.
	 */
	public String[]  getDomains() {
		return domains.clone();
	}
	/**
	 * Stores a copy of the given array, so later edits by the caller do not reach this object.
	 */
	public void setDomains(String[] domain) {
		this.domains = domain.clone();
	}
	public String getZangAPIKey() {
		return zangAPIKey;
	}
	public void setZangAPIKey(String zangAPIKey) {
		this.zangAPIKey = zangAPIKey;
	}
	public String getZangAPIKeySecret() {
		return zangAPIKeySecret;
	}
	public void setZangAPIKeySecret(String zangAPIKeySecret) {
		this.zangAPIKeySecret = zangAPIKeySecret;
	}
	
	
	@Override
	public int hashCode() {
		// Uses the usual multiply-by-31 hash over all fields; a boolean adds 1231 for true and
		// 1237 for false, the same values Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((zangURI == null) ? 0 : zangURI.hashCode());
		result = prime * result + Arrays.hashCode(domains);
		result = prime * result + (enableSynch ? 1231 : 1237);
		result = prime * result + (enableZangIntegretion ? 1231 : 1237);
		result = prime * result + ((zangAPIKey == null) ? 0 : zangAPIKey.hashCode());
		result = prime * result + ((zangAPIKeySecret == null) ? 0 : zangAPIKeySecret.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class rather than using instanceof, so a subclass instance never
		// equals a plain instance.
		if (getClass() != obj.getClass())
			return false;
		SpacesConfigurationServiceDto other = (SpacesConfigurationServiceDto) obj;
		if (zangURI == null) {
			if (other.zangURI != null)
				return false;
		} else if (!zangURI.equals(other.zangURI))
			return false;
		// Arrays.equals compares element by element and treats two null arrays as equal.
		if (!Arrays.equals(domains, other.domains))
			return false;
		if (enableSynch != other.enableSynch)
			return false;
		if (enableZangIntegretion != other.enableZangIntegretion)
			return false;
		if (zangAPIKey == null) {
			if (other.zangAPIKey != null)
				return false;
		} else if (!zangAPIKey.equals(other.zangAPIKey))
			return false;
		if (zangAPIKeySecret == null) {
			if (other.zangAPIKeySecret != null)
				return false;
		} else if (!zangAPIKeySecret.equals(other.zangAPIKeySecret))
			return false;
		return true;
	}
	@Override
	public String toString() {
		// Prints every field except the API key secret.
		return "ZangConfigurationDto [ZangURI=" + zangURI + ", domain=" + Arrays.toString(domains) + ", zangAPIKey=" + zangAPIKey
				+ ", enableSynch=" + enableSynch + ", enableZangIntegretion=" + enableZangIntegretion + "]";
	}

}
