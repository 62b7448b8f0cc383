/*
 * Immutable record of one company's licence: every field is final and set only by the constructor,
 * and there are no setters. The service-type list is wrapped read-only, so callers of
 * getZangConfLicenseServType cannot add or remove entries.
 */
package com.jaltatia.acs.messages;

import java.util.Collections;
import java.util.List;

/**
 * A company's Spaces licence as stored in ACS: the product and its service types, with the time
 * (ms) it was last read from Spaces.
 */
public class SpacesConfLicenseInfo implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String companyId;
	private final String productTypeId;
	private final String productType;
	private final List<SpacesConfLicenseServiceType> zangConfLicenseServType;
	private final long lastUpdated;

	public SpacesConfLicenseInfo(String companyId, String productTypeId, String productType,
			List<SpacesConfLicenseServiceType> zangConfLicenseServType, long lastUpdated) {
		this.companyId = companyId;
		this.productTypeId = productTypeId;
		this.productType = productType;
		// A null list becomes an empty one, so the getter never returns null. A non-null list is
		// wrapped as an unmodifiable view, so changes the caller later makes to its own list still
		// show through.
		this.zangConfLicenseServType = zangConfLicenseServType == null ? Collections.emptyList()
				: Collections.unmodifiableList(zangConfLicenseServType);
		this.lastUpdated = lastUpdated;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getProductTypeId() {
		return productTypeId;
	}

	public String getProductType() {
		return productType;
	}

	public List<SpacesConfLicenseServiceType> getZangConfLicenseServType() {
		return zangConfLicenseServType;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}

	@Override
	public String toString() {
		return "SpacesConfLicenseInfo [companyId=" + companyId + ", productTypeId=" + productTypeId + ", productType="
				+ productType + ", zangConfLicenseServType=" + zangConfLicenseServType + ", lastUpdated=" + lastUpdated + "]";
	}
}
