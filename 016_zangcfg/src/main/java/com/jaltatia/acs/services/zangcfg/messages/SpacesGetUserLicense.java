/*
 * Describes one license assigned to a user: the purchased license it comes from, its service and
 * product types, its expiry and whether it is a trial.
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

public class SpacesGetUserLicense {
	
	/**
	 * Here licenseProductTypeId is serialized under "purchased_license_id", not under "id" as in
	 * the company license data.
	 */
	private final static String PRODUCT_TYPE_ID = "purchased_license_id";
	private final static String SERVICE_TYPE = "service_type";
	private final static String PRODUCT_TYPE = "product_type";
	private final static String EXPIRATION = "expiration";
	private final static String TRIAL = "trial";

	private String licenseProductTypeId;
	private String licenseProductType;
	private String licenseServiceType;
	/**
	 * Expiration stays a raw string; nothing here parses or checks its format.
	 */
	private String licenseExpiration;
	/**
	 * Primitive, so a license without this value reads as not a trial.
	 */
	private boolean trial;

	@JsonGetter(PRODUCT_TYPE_ID)
	public String getLicenseProductTypeId() {
		return licenseProductTypeId;
	}

	@JsonGetter(SERVICE_TYPE)
	public String getLicenseServiceType() {
		return licenseServiceType;
	}

	@JsonGetter(PRODUCT_TYPE)
	public String getLicenseProductType() {
		return licenseProductType;
	}

	@JsonGetter(EXPIRATION)
	public String getLicenseExpiration() {
		return licenseExpiration;
	}

	@JsonGetter(TRIAL)
	public boolean isTrial() {
		return trial;
	}

	@Override
	public String toString() {
		return "SpacesGetUserLicense [licenseProductTypeId=" + licenseProductTypeId + ", licenseProductType="
				+ licenseProductType + ", licenseServiceType=" + licenseServiceType + ", licenseExpiration="
				+ licenseExpiration + ", trial=" + trial + "]";
	}
}
