/*
 * Describes one Spaces license product: its product type id, its product type name and its list of
 * service types. They are written to JSON as product_type_id, product_type and service_types.
 */
package com.jaltatia.acs.services.zangcfg.rest.ws.message;

import com.fasterxml.jackson.annotation.JsonGetter;

import java.util.Collections;
import java.util.List;

/**
 * This class represents Spaces license information
 * 
 */
public class SpacesConfLicenseInfoDTO {

	private String productTypeId;

	private String productType;

	private List<SpacesConfLicenseServiceTypeDTO> zangConfLicenseServType;

	/**
	 * Stores the service type list as a read-only view, so passing null throws
	 * NullPointerException.
	 */
	public SpacesConfLicenseInfoDTO(String companyId, String productTypeId, String productType,
			List<SpacesConfLicenseServiceTypeDTO> zangConfLicenseServType, long lastUpdated) {
		super();
		this.productTypeId = productTypeId;
		this.productType = productType;
		this.zangConfLicenseServType = Collections.unmodifiableList(zangConfLicenseServType);
	}
    
    /**
     * The empty constructor leaves every field null. getZangConfLicenseServType then throws until
     * the setter receives a non-null list.
     */
    public SpacesConfLicenseInfoDTO(){}
    
	/**
	 * @return Spaces product Id
	 */
	@JsonGetter("product_type_id")
	public String getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(String productTypeId) {
		this.productTypeId = productTypeId;
	}

	/**
	 * @return Spaces product
	 */
	@JsonGetter("product_type")
	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	/**
	 * Each call returns a fresh read-only wrapper around the stored view.
	 */
	@JsonGetter("service_types")
	public List<SpacesConfLicenseServiceTypeDTO> getZangConfLicenseServType() {
		return Collections.unmodifiableList(zangConfLicenseServType);
	}

	public void setZangConfLicenseServType(List<SpacesConfLicenseServiceTypeDTO> zangConfLicenseServType) {
		this.zangConfLicenseServType = Collections.unmodifiableList(zangConfLicenseServType);
	}

	@Override
	public String toString() {
		return "SpacesConfLicenseInfoDTO [productTypeId=" + productTypeId + ", productType=" + productType
				+ ", zangConfLicenseServType=" + zangConfLicenseServType + "]";
	}

}
