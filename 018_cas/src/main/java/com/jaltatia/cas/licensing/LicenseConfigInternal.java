/*
 * Configuration that LicensingManagerImpl reads on every refresh. The refresh first calls update,
 * then reads the used features and their values, the server and product identity, and the grace
 * period state. It reads alarm settings through getAttributeValue.
 */
package com.jaltatia.cas.licensing;

import java.util.List;

/**
 * Configuration of a licensing manager: the licence server, the product and the features it
 * uses, and the grace period.
 */
public interface LicenseConfigInternal {

    /** Reloads the values that can change at run time. */
    void update();

    /**
     * Not called by LicensingManagerImpl; refreshLicense relies on update alone before reading the
     * server URL.
     */
    void updateLicenseServerUrl();

    void updateAcquirerName();

    String getServerUrl();

    String getAcquirerName();

    String getProductName();

    String getProductId();

    String getReleaseNumber();

    /** Seconds between refreshes. */
    long getRefreshPeriod();

    /** Seconds the product keeps working after the licence is lost. */
    int getGracePeriod();

    /** UTC date-time at which the running grace period ends; null when none runs. */
    String getGracePeriodExpirationDate();

    /** Records (and persists) the end of the grace period; null ends it. */
    void setGracePeriodExpirationDate(String gracePeriodExpirationDate);

    /**
     * The iteration order becomes the order of the usage map sent to the server and so the order
     * of per-feature errors.
     */
    List<String> getUsedFeatures();

    String getUsedFeatureValue(String featureName);

    /**
     * The refresh calls this only for a feature the server granted and that has not expired.
     */
    boolean isUsedFeatureValueValid(String featureName, String licensedValue);

    /**
     * LicensingManagerImpl asks for "ALARM" and "THRESHOLD_PERCENTAGE_REMAINING".
     */
    Object getAttributeValue(String attributeKey);
}
