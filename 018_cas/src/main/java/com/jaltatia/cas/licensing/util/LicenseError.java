/*
 * Immutable record of one error found by a refresh. LicenseStatus carries a list of these, and
 * toString makes them readable in the status log line.
 */
package com.jaltatia.cas.licensing.util;

import com.jaltatia.cas.licensing.enums.LicenseErrorCategory;
import com.jaltatia.cas.licensing.enums.LicenseErrorCode;

/**
 * One licence error of a refresh; the feature fields are empty when the error concerns no
 * single feature.
 */
public class LicenseError {

    private final LicenseErrorCategory category;
    private final LicenseErrorCode code;
    private final String featureName;
    private final String featureLicensedValue;

    public LicenseError(LicenseErrorCategory category, LicenseErrorCode code, String featureName,
            String featureLicensedValue) {
        this.category = category;
        this.code = code;
        // Null feature fields become empty strings, so getters never return null and toString can
        // test isEmpty.
        this.featureName = featureName == null ? "" : featureName;
        this.featureLicensedValue = featureLicensedValue == null ? "" : featureLicensedValue;
    }

    public LicenseErrorCategory getCategory() {
        return category;
    }

    public LicenseErrorCode getCode() {
        return code;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getFeatureLicensedValue() {
        return featureLicensedValue;
    }

    @Override
    public String toString() {
        // Without a feature name the output is "LicenseError[LICENSE/LICENSE_EXPIRED]". With one
        // it adds ", name=value".
        return "LicenseError[" + category + "/" + code + (featureName.isEmpty() ? "" : ", " + featureName + "=" + featureLicensedValue) + "]";
    }
}
