/*
 * Maps each licensed feature to a licence feature code set at construction; the only feature,
 * ADVANCED, uses the Base code.
 */
package com.jaltatia.acs.enums;

import com.jaltatia.cas.common.FeatureCode;

/**
 * Licensed ACS features, each backed by a licence feature code.
 */
public enum LicenseFeature {
	ADVANCED(FeatureCode.Base);

	private final FeatureCode featureCode;

	LicenseFeature(FeatureCode featureCode) {
		this.featureCode = featureCode;
	}

	public FeatureCode getFeatureCode() {
		return featureCode;
	}
}
