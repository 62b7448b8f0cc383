/*
 * A mutable bean with one company's Spaces connection settings, filled by Jackson or by the
 * setters. Because ignoreUnknown is set, JSON with extra keys still deserialises instead of
 * failing. Primitive fields that are absent from the input keep false or 0, so a missing
 * enableSynch reads as sync off.
 */
package com.jaltatia.acs.datalayer.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jaltatia.acs.enums.SpacesStatus;

/**
 * The Spaces (cloud collaboration) configuration of one company: API address and credentials,
 * synchronisation switches and the last known connection status.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZangConfiguration {

	private String companyId;
	private String companyName;
	private String zangURI;
	private String zangAPIKey;
	private String zangAPIKeySecret;
	/**
	 * The domains array is stored and returned by reference: getDomains and setDomains share the
	 * caller's array, so later changes to that array show up here.
	 */
	private String[] domains;
	/**
	 * The enableSynch and enableZangIntegration switches are independent in this class, so one can
	 * be true while the other is false.
	 */
	private boolean enableSynch;
	private boolean enableZangIntegration;
	private String ldapNumInSync;
	/**
	 * Status and statusMessage together describe the last connection result. As a plain enum
	 * field, status is read from JSON by the SpacesStatus constant name.
	 */
	private SpacesStatus status;
	private String statusMessage;
	/**
	 * Creation time kept as a long. It is 0 when it was never set.
	 */
	private long createdTimeStamp;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getZangURI() {
		return zangURI;
	}

	public void setZangURI(String zangURI) {
		this.zangURI = zangURI;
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

	public String[] getDomains() {
		return domains;
	}

	public void setDomains(String[] domains) {
		this.domains = domains;
	}

	public boolean isEnableSynch() {
		return enableSynch;
	}

	public void setEnableSynch(boolean enableSynch) {
		this.enableSynch = enableSynch;
	}

	public boolean isEnableZangIntegration() {
		return enableZangIntegration;
	}

	public void setEnableZangIntegration(boolean enableZangIntegration) {
		this.enableZangIntegration = enableZangIntegration;
	}

	public String getLdapNumInSync() {
		return ldapNumInSync;
	}

	public void setLdapNumInSync(String ldapNumInSync) {
		this.ldapNumInSync = ldapNumInSync;
	}

	public SpacesStatus getStatus() {
		return status;
	}

	public void setStatus(SpacesStatus status) {
		this.status = status;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public long getCreatedTimeStamp() {
		return createdTimeStamp;
	}

	public void setCreatedTimeStamp(long createdTimeStamp) {
		this.createdTimeStamp = createdTimeStamp;
	}

}
