package com.jaltatia.cas.license;

import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.licensing.LicenseConfigInternal;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * License settings for the licensing manager. Runtime values (URL, grace period data, acquirer
 * name, feature usage) are reloaded by update(). Durations are in seconds.
 */
public class LicenseConfigImpl implements LicenseConfigInternal {

    private static final Logger LOGGER = LoggerManager.getLogger(LicenseConfigImpl.class.getName());

    private String defaultAcquirerName = "NOT_SET";
    private String serverUrl = "";
    private String acquirerName = "";
    private long refreshPeriod = 540L; // default is to refresh every 9 min
    private String gracePeriodExpirationDate = null;
    /**
     * 2592000 s is 30 days.
     */
    private int gracePeriod = 2592000;
    private final Map<String, String> featureUsageMap = new HashMap<>();
    private final List<String> typeIIIFeatures = new ArrayList<>();

    /**
     * Accepted override range is 60 s to 2592000 s (30 days), inclusive.
     */
    private long minGracePeriodOverride = 60L;
    private long maxGracePeriodOverride = 2592000L;

    private Integer gracePeriodOverride = null;
    private final ConfigurationStore configurationStore;
    private Map<String, Object> attributeMap = new HashMap<>();
    private final String productName;
    private final String productId;
    private final String productVersion;
    private final String baseLicenseName;
    private final ClusterStore clusterStore;

    /**
     * Constructs a new configuration instance.
     *
     * @param configurationStore A store for storing and retrieving persistent configuration information.
     * @param baseLicenseName The base license feature name.
     * @param productName The name of the product using this code.
     * @param productId The ID of the product using this code.
     * @param productVersion The version of the product using this code.
     * @param defaultAcquirerName The default acquirerName used by this instance.
     * @param clusterStore The store used to count the live servers.
     */
    public LicenseConfigImpl(ConfigurationStore configurationStore,
                             String baseLicenseName,
                             String productName,
                             String productId,
                             String productVersion,
                             String defaultAcquirerName,
                             ClusterStore clusterStore) {
        this.configurationStore = configurationStore;
        this.baseLicenseName = baseLicenseName;
        this.productId = productId;
        this.productName = productName;
        this.productVersion = productVersion;
        this.defaultAcquirerName = defaultAcquirerName;
        // The base feature is always reported as used with the value "on".
        featureUsageMap.put(baseLicenseName, "on");
        attributeMap.put(LicensingConstants.BASE_LICENSE_NAME, baseLicenseName);
        this.clusterStore = clusterStore;
    }

    /**
     * Updates configuration parameters that can change at runtime (e.g. license server URL and feature use);
     * data store exceptions are caught and logged.
     */
    @Override
    public synchronized void update() {
        // Steps run in order. A store exception from a later step leaves the fields set by earlier
        // steps already updated.
        try {
            updateLicenseServerUrl();
            gracePeriodExpirationDate = retrieveStoredGracePeriodExpirationDate();
            gracePeriodOverride = retrieveStoredGracePeriodOverride();
            updateAcquirerName();
            // Clearing removes stale counts; the base entry is re-added before the live server
            // count is merged in.
            featureUsageMap.clear();
            featureUsageMap.put(baseLicenseName, "on");
            retrieveStoredFeatureUsage();
            logFeatureUsage(featureUsageMap);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error retrieving updated license information; values left unchanged. ", e);
        }
    }

    @Override
    public void updateLicenseServerUrl() {
        try {
            // On failure the previous URL is kept.
            serverUrl = retrieveStoredServerUrl();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error retrieving license server url; values left unchanged. ", e);
        }
    }

    @Override
    public void updateAcquirerName() {
        acquirerName = retrieveAcquirerName();
    }

    /**
     * Retrieve the license grace period override value from persistent configuration. Returning null indicates no
     * override should be used.
     * 
     * @return Grace period override; null if no override should be used
     */
    protected Integer retrieveStoredGracePeriodOverride() throws CommonDataStoreException {
        String storedValue = configurationStore.getLicenseGracePeriodOverride();
        if (!CommonUtils.isStringNullOrEmpty(storedValue)) {
            Integer override = Integer.valueOf(storedValue);
            // Out-of-range values are ignored. Example: 30 is below 60, so null is returned and
            // the regular grace period applies.
            if (override >= minGracePeriodOverride && override <= maxGracePeriodOverride) {
                return override;
            } else {
                LOGGER.logBuilderWarn("TEST: The license grace period override (", override,
                        " seconds) cannot be used because it is not within the acceptable range" );
            }
        }

        return null;
    }
    
    /**
     * Retrieve the license server url from persisted configuration.
     *
     * @return The server url
     */
    protected String retrieveStoredServerUrl() throws CommonDataStoreException {
        return configurationStore.getLicenseServerUrl();
    }
    
    /**
     * Retrieve the license grace period expiration date from persisted configuration.
     *
     * @return The grace period expiration date
     */
    protected String retrieveStoredGracePeriodExpirationDate() throws CommonDataStoreException {
        String storedValue = configurationStore.getLicenseGracePeriodExpirationDate();
        if (!CommonUtils.isStringNullOrEmpty(storedValue)) {
            return storedValue;
        }
            
        // Empty is returned as null, so callers only ever see a real date or null.
        return null;
    }    

    /**
     * Retrieves acquirerName.
     *
     * @return The server's host name as the acquirerName; defaultAcquirerName is returned if host name cannot be
     *      determined.
     */
    private String retrieveAcquirerName() {
        String localHostName = CommonUtils.getLocalHostName();
        // Falls back to defaultAcquirerName when the host name is null or empty.
        return CommonUtils.isStringNullOrEmpty(localHostName) ? defaultAcquirerName : localHostName;
    }

    /**
     * Adds the server node usage to the feature use.
     *
     * @return The feature use for this server.
     */
    protected Map<String, String> retrieveStoredFeatureUsage() { 
        updateServerNodeUsageIntoFeatureUsageMap();
        return featureUsageMap;
    }

    private void updateServerNodeUsageIntoFeatureUsageMap() {
        if ((getAttributeMap().get(LicensingConstants.FEAT_SERVER_NODE_USAGE)) != null) {
            int serverNodeUsageCount = getServerNodeUsageCount();
            // A count of 0 adds no entry, so the server node feature is absent from the usage map.
            if (serverNodeUsageCount > 0) {
                getFeatureUsageMap().put(String.valueOf(getAttributeMap().get(LicensingConstants.FEAT_SERVER_NODE_USAGE)),
                        String.valueOf(serverNodeUsageCount));
            }
        }
    }

    private int getServerNodeUsageCount() {
        int liveServerCount = 0;
        try {
            // Counts live servers of the type held under SERVER_TYPE; a store error is logged and
            // gives 0.
            liveServerCount = clusterStore.getLiveServers(String.valueOf(attributeMap.get(LicensingConstants.SERVER_TYPE))).size();
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Error in retrieving count of live server for ." + attributeMap.get(LicensingConstants.SERVER_TYPE), e);
        }
        return liveServerCount;
    }

    private void logFeatureUsage(Map<String, String> featureMap) {
        // Example output: "Feature usage: base('on'), node('3')". Entry order follows the HashMap
        // and is not fixed.
        String log = (featureMap.isEmpty())
                ? "Feature usage: <none>"
                : featureMap.entrySet()
                .stream()
                .map(e -> e.getKey() + "('" + e.getValue() + "')")
                .collect(Collectors.joining(", ", "Feature usage: ", ""));
        LOGGER.info(log);
    }

    /**
     *Gets grace period in use, either configured or overridden; returns the override value if one is configured.
     *
     * @return Integer a grace period value.
     */
    public synchronized int getGracePeriod() {
        // A valid override always takes precedence over the configured grace period.
        if (gracePeriodOverride != null) {
            LOGGER.logBuilderWarn("TEST: Using license grace period override of ", gracePeriodOverride, " seconds");
            return gracePeriodOverride;
        }
        return gracePeriod;
    }

    /**
     * Gets the refresh period in use, in seconds.
     *
     * @return long
     */
    @Override
    public synchronized long getRefreshPeriod() {
        return refreshPeriod;
    }

    /**
     * Sets the refresh period in seconds.
     *
     * @param refreshPeriod The product configured refresh period.
     */
    public synchronized void setRefreshPeriod(long refreshPeriod) {
        if (this.refreshPeriod != refreshPeriod) {
            LOGGER.logBuilderFine("Setting license refresh period to ", refreshPeriod, " seconds");
            this.refreshPeriod = refreshPeriod;
        } else {
            LOGGER.logBuilderFine("License refresh period has not change (", refreshPeriod, " seconds)");
        }
    }

    /**
     * Sets the grace period expiration date and stores it in the persistent configuration store.
     *
     * @param gracePeriodExpirationDate The product configured grace period expiration date
     */
    public synchronized void setGracePeriodExpirationDate(String gracePeriodExpirationDate) {
        this.gracePeriodExpirationDate = gracePeriodExpirationDate;
        storeGracePeriodExpirationDate(gracePeriodExpirationDate);
    }
    
    private void storeGracePeriodExpirationDate(String gracePeriodExpirationDate) {
        LOGGER.logBuilderFine("Storing the license grace period expiration date '", gracePeriodExpirationDate, "'");
        try {
            if (!CommonUtils.isStringNullOrEmpty(gracePeriodExpirationDate)) {
                configurationStore.setLicenseGracePeriodExpirationDate(gracePeriodExpirationDate);
            } else {
                // Null or empty is stored as "", which retrieveStoredGracePeriodExpirationDate
                // reads back as null.
                configurationStore.setLicenseGracePeriodExpirationDate("");
            }
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e,
                    "An exception occurred while storing license grace period expiration date ",
                    gracePeriodExpirationDate,
                    e);
        }
    }

    /**
     * Gets the configured grace period expiration date.
     *
     * @return grace period expiration date.
     */
    @Override
    public synchronized String getGracePeriodExpirationDate() {
        return gracePeriodExpirationDate;
    }

    /**
     * Gets the currently used features.
     *
     * @return A new list of the names of the used features.
     */
    @Override
    public synchronized List<String> getUsedFeatures() {
        // Returns a copy, so callers cannot change the usage map through it.
        return new ArrayList<>(featureUsageMap.keySet());
    }

    /**
     * Gets the value for used feature.
     *
     * @param featureName Feature name
     * @return the used value of the feature; null if the feature is not used
     */
    public synchronized String getUsedFeatureValue(String featureName) {
        return featureUsageMap.get(featureName);
    }

    /**
     * Validates the use of the provided feature based on the provided licensed value for that feature. It performs
     * validation of the base feature use and returns true for non-base feature use (valid or not).
     */
    @Override
    public synchronized boolean isUsedFeatureValueValid(String featureName, String licensedValue) {
        // Only the base feature is checked; every other feature passes, whether used or not.
        if (baseLicenseName.equals(featureName)) {
            String usedValue = getUsedFeatureValue(featureName);
            LOGGER.logBuilderFine("Validating ", featureName, " feature use: usedValue='", usedValue,
                    "', licensedValue='", licensedValue, "'");
            return isBaseFeatureValid(usedValue, licensedValue);
        } else {
            if (featureUsageMap.containsKey(featureName)) {
                LOGGER.logBuilderFine("Validating non-base feature ", featureName, " with licensedValue ",
                        licensedValue, "; unused feature always valid");
            } else {
                LOGGER.logBuilderFine("Validating unmappped feature ", featureName, " with licensedValue ",
                        licensedValue, "; unmapped feature always valid");
            }
            return true;
        }
    }

    /**
     * Checks whether specified feature is type three.
     *
     * @param featureName feature name.
     * @return true if type three, otherwise false.
     */
    public boolean isTypeIIIFeature(String featureName) {
        return typeIIIFeatures.contains(featureName);
    }

    private boolean isBaseFeatureValid(String usedValue, String licensedValue) {
        // Compared case-insensitively; licensedValue must not be null.
        boolean isValid = licensedValue.equalsIgnoreCase(usedValue);
        if (isValid) {
            LOGGER.logBuilderFine("Valid use of ",
                    baseLicenseName,
                    " feature");
        } else {
            LOGGER.logBuilderWarn("Invalid use of ",
                    baseLicenseName,
                    " feature: usedValue='", usedValue,
                    "', licensedValue='", licensedValue, "'");
        }
        // Logs a warning even when the values match, if the licensed value is anything but "on".
        if (!"on".equalsIgnoreCase(licensedValue)) {
            LOGGER.logBuilderWarn("The licensed value for base ",
                    baseLicenseName,
                    " feature is not '", "on", "', this should never happen (unless PLDS is configured wrong)");
        }
        return isValid;
    }

    /**
     * Sets the configuration value for a setting.
     *
     * @param attributeKey   attributeKey.
     * @param attributeValue attributeValue.
     */
    public void setAttributeValue(String attributeKey, Object attributeValue) {
        attributeMap.put(attributeKey, attributeValue);
    }

    /**
     * Retrieves the value of a configuration setting.
     *
     * @param attributeKey attributeKey
     * @return attributeValue
     */
    @Override
    public Object getAttributeValue(String attributeKey) {
        return attributeMap.get(attributeKey);
    }

    public long getMinGracePeriodOverride() {
        return minGracePeriodOverride;
    }

    /**
     * New bounds take effect at the next update().
     */
    public void setMinGracePeriodOverride(long minGracePeriodOverride) {
        this.minGracePeriodOverride = minGracePeriodOverride;
    }

    public long getMaxGracePeriodOverride() {
        return maxGracePeriodOverride;
    }

    public void setMaxGracePeriodOverride(long maxGracePeriodOverride) {
        this.maxGracePeriodOverride = maxGracePeriodOverride;
    }

    public Integer getGracePeriodOverride() {
        return gracePeriodOverride;
    }

    /**
     * Skips the range check, and the next update() replaces this value with the stored one.
     */
    public void setGracePeriodOverride(Integer gracePeriodOverride) {
        this.gracePeriodOverride = gracePeriodOverride;
    }

    public Map<String, Object> getAttributeMap() {
        return attributeMap;
    }

    /**
     * The new map must hold BASE_LICENSE_NAME, because the expiration date lookup relies on it.
     */
    public void setAttributeMap(Map<String, Object> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public String getBaseLicenseName() {
        return baseLicenseName;
    }

    public Map<String, String> getFeatureUsageMap() {
        return featureUsageMap;
    }

    public List<String> getTypeIIIFeatures() {
        return typeIIIFeatures;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setGracePeriod(int gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    /**
     * Gets license server URL.
     *
     * @return url The server url to access the licensing server
     */
    public synchronized String getServerUrl() {
        return serverUrl;
    }

    /**
     * Gets acquirer name.
     *
     * @return the local host name, or the default acquirer name if the host name cannot be determined
     */
    public synchronized String getAcquirerName() {
        return acquirerName;
    }

    /**
     * Gets the name of product using this library.
     *
     * @return returns the product name
     */
    public synchronized String getProductName() {
        return productName;
    }

    /**
     * Gets the product id.
     *
     * @return The product id of the application using this library.
     */
    public synchronized String getProductId() {
        return productId;
    }

    /**
     * Gets the release number; the version of the product using this library.
     *
     * @return The release number.
     */
    public synchronized String getReleaseNumber() {
        return productVersion;
    }
}
