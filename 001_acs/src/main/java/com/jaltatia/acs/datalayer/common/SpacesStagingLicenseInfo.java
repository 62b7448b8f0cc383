/*
 * Holds three final licence strings with no setters, so an instance never changes once built.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The licence a staged user is to get in Spaces: product, service type and expiration.
 */
public class SpacesStagingLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String productType;
	private final String serviceType;
	private final String expiration;

	/**
	 * Tells Jackson to build the object through this constructor, matching each JSON property to
	 * the named parameter; this is needed because the final fields rule out a no-argument
	 * constructor followed by setters.
	 */
	@JsonCreator
	public SpacesStagingLicenseInfo(@JsonProperty("productType") String productType,
			@JsonProperty("serviceType") String serviceType, @JsonProperty("expiration") String expiration) {
		this.productType = productType;
		this.serviceType = serviceType;
		this.expiration = expiration;
	}

	public String getProductType() {
		return productType;
	}

	public String getServiceType() {
		return serviceType;
	}

	public String getExpiration() {
		return expiration;
	}

	@Override
	public String toString() {
		// Prints all three fields.
		return "SpacesStagingLicenseInfo [productType=" + productType + ", serviceType=" + serviceType + ", expiration="
				+ expiration + "]";
	}
}
