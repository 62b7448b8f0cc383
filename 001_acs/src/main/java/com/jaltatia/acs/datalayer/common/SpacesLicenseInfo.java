/*
 * Holds one allocated licence as a bean: the four-argument constructor covers the common case and
 * leaves company and trial unset, the six-argument one sets everything, and only the four licence
 * fields have setters, so companyId and trialLicense are fixed once built.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A Spaces licence allocated to a user: the allocated licence id, product, service type, its
 * expiration, the company and whether it is a trial licence.
 */
public class SpacesLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String allocatedLicenseId;
	private String productType;
	private String serviceType;
	private String expiration;
	private String companyId;
	private boolean trialLicense;

	/**
	 * Leaves every field null and trialLicense false, for callers that fill it through setters.
	 */
	public SpacesLicenseInfo() {
	}

	public SpacesLicenseInfo(String allocatedLicenseId, String productType, String serviceType, String expiration) {
		// Delegates with companyId null and trialLicense false, so a licence built this way never
		// reports as a trial.
		this(allocatedLicenseId, productType, serviceType, expiration, null, false);
	}

	public SpacesLicenseInfo(String allocatedLicenseId, String productType, String serviceType, String expiration,
			String companyId, boolean trialLicense) {
		this.allocatedLicenseId = allocatedLicenseId;
		this.productType = productType;
		this.serviceType = serviceType;
		this.expiration = expiration;
		this.companyId = companyId;
		this.trialLicense = trialLicense;
	}

	public String getAllocatedLicenseId() {
		return allocatedLicenseId;
	}

	public void setAllocatedLicenseId(String allocatedLicenseId) {
		this.allocatedLicenseId = allocatedLicenseId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getCompanyId() {
		return companyId;
	}

	/**
	 * No setter exists, so this reflects only what the constructor received.
	 */
	public boolean isTrialLicense() {
		return trialLicense;
	}

	@Override
	public String toString() {
		// Prints all six fields, including companyId and trialLicense.
		return "SpacesLicenseInfo [allocatedLicenseId=" + allocatedLicenseId + ", productType=" + productType
				+ ", serviceType=" + serviceType + ", expiration=" + expiration + ", companyId=" + companyId
				+ ", trialLicense=" + trialLicense + "]";
	}
}
