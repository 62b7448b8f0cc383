/*
 * Immutable map from feature name to FeatureData. It is built once per server answer and swapped
 * in whole by the manager.
 */
package com.jaltatia.cas.licensing.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The licences granted by the last successful refresh, by feature name.
 */
public class LicenseData {

    private final Map<String, FeatureData> features;

    public LicenseData(Map<String, FeatureData> features) {
        // Copied, so later changes to the caller's map do not show. LinkedHashMap keeps the order
        // in which the reply's features were read.
        this.features = Collections.unmodifiableMap(new LinkedHashMap<>(features));
    }

    public Map<String, FeatureData> getFeatures() {
        return features;
    }
}
