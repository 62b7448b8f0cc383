/*
 * Describes one licensed product of a company: its id, its product type and the service types
 * under it. These are serialized under the keys "id", "product_type" and "services".
 */
package com.jaltatia.acs.services.zangcfg.messages;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data contains a list of company license service types.
 */
public class SpacesCompanyLicenseData {

	private final static String SERVICES = "services";
	private final static String PRODUCT_TYPE_ID = "id";
	private final static String PRODUCT_TYPE = "product_type";
	private String licenseProductTypeId;
	private String licenseProductType;
	/**
	 * Starts as an empty list, so getServiceTypes works before any setter call.
	 */
	private List<SpacesCompanyLicenseServiceType> serviceTypes = new ArrayList<SpacesCompanyLicenseServiceType>();

	@JsonGetter(PRODUCT_TYPE_ID)
	public String getLicenseProductTypeId() {
		return licenseProductTypeId;
	}

	@JsonGetter(PRODUCT_TYPE)
	public String getLicenseProductType() {
		return licenseProductType;
	}

	@JsonGetter(SERVICES)
	public List<SpacesCompanyLicenseServiceType> getServiceTypes() {
		return Collections.unmodifiableList(serviceTypes);
	}

	public void setServiceTypes(List<SpacesCompanyLicenseServiceType> serviceTypes) {
		// Stores a read-only view over the caller's list rather than a copy, so later changes the
		// caller makes to that list still show here; a null argument throws NullPointerException.
		this.serviceTypes = Collections.unmodifiableList(serviceTypes);
	}
	
	@Override
	public String toString() {
		return "CompanyLicensesData [licenseProductTypeId=" + licenseProductTypeId + ", serviceTypes=" + serviceTypes
				+ "]";
	}

}
