/*
 * Serializable licence description whose four strings come only from the constructor, since there
 * are no setters. Three of them use the snake_case JSON keys product_type_id, product_type and
 * service_type, while expiration keeps its Java name. expiration is a plain string, so no date
 * format is checked here.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A Spaces licence mapped to an LDAP group on the auto-assign page: product, service type and
 * expiration.
 */
public class SpacesAutoAssignLicenseInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	@JsonProperty("product_type_id")
	private String productTypeId;

	@JsonProperty("product_type")
	private String productType;

	@JsonProperty("service_type")
	private String serviceType;

	private String expiration;

	/**
	 * Leaves all four fields null until something writes them, because this class itself offers no
	 * setter.
	 */
	public SpacesAutoAssignLicenseInfoDTO() {
	}

	/**
	 * Stores the four values in the order productTypeId, productType, serviceType, expiration;
	 * since all are strings, swapped arguments compile without error.
	 */
	public SpacesAutoAssignLicenseInfoDTO(String productTypeId, String productType, String serviceType, String expiration) {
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
		return "SpacesAutoAssignLicenseInfoDTO [productTypeId=" + productTypeId + ", productType=" + productType
				+ ", serviceType=" + serviceType + ", expiration=" + expiration + "]";
	}
}
