/*
 * Carries four licence strings set once by the constructor and exposed only through getters, so an
 * instance cannot change after it is built; it is Serializable so it can be passed or stored as a
 * whole.
 */
package com.jaltatia.acs.datalayer.common;

import java.io.Serializable;

/**
 * A Spaces licence mapped to an auto-assign LDAP group: product, service type and expiration.
 */
public class SpacesAutoAssignLicenseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productTypeId;
	private String productType;
	private String serviceType;
	private String expiration;

	/**
	 * Stores the arguments by position without checks, so nulls or empty strings pass straight
	 * through.
	 */
	public SpacesAutoAssignLicenseInfo(String productTypeId, String productType, String serviceType, String expiration) {
		this.productTypeId = productTypeId;
		this.productType = productType;
		this.serviceType = serviceType;
		this.expiration = expiration;
	}

	public String getProductTypeId() {
		return productTypeId;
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
		return "SpacesAutoAssignLicenseInfo [" + "productTypeId=" + productTypeId + ", " + "productType=" + productType + ", " + "serviceType=" + serviceType + ", " + "expiration=" + expiration + "]";
	}
}
