/*
 * Connects the license audit to the LicensingManager: refreshLicense hands the refresh to the
 * manager, either directly or under its lock, and getRefreshPeriod supplies the spacing the audit
 * uses. licenseRefreshCompleted writes the outcome into the configuration store: mode, expiration
 * date and first error, then total and remaining server node licenses. The license configuration
 * taken from the manager provides the attribute keys for the base license and the server node
 * feature.
 */
package com.jaltatia.cas.license;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.LicenseStatusInfo;
import com.jaltatia.cas.licensing.LicenseConfigInternal;
import com.jaltatia.cas.licensing.LicenseStatus;
import com.jaltatia.cas.licensing.LicensingManager;
import com.jaltatia.cas.licensing.data.FeatureData;
import com.jaltatia.cas.licensing.enums.LicenseErrorCategory;
import com.jaltatia.cas.licensing.util.LicenseError;
import com.jaltatia.cas.licensing.util.LicensingManagerException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

public class LicenseAuditCallbackHandlerImpl implements LicenseAuditCallbackHandler {
    
    private static final Logger LOGGER = LoggerManager.getLogger(LicenseAuditCallbackHandlerImpl.class.getName());
    /**
     * Read from a JVM system property, default 10, and passed to executeLocked as its wait limit.
     */
    private static final int WAIT_LOCK_TIMEOUT_IN_SEC = Integer.getInteger("com.jaltatia.cas.license.waitLockTimeout", 10);
    
    protected LicensingManager licensingManager;
    private final ConfigurationStore configStore;
    protected LicenseConfigInternal licenseConfig;
    /**
     * Defaults to false, so refreshes run unlocked unless a subclass or same-package code sets it.
     */
    protected boolean isLockable = false;

    public LicenseAuditCallbackHandlerImpl(LicensingManager licensingManager,
                                           ConfigurationStore configurationStore,
                                           boolean registerMe) {
        this.licensingManager = licensingManager;
        if (registerMe) {
            this.licensingManager.register(this);
        }
        this.configStore = configurationStore;
        // The manager's configuration must be a LicenseConfigInternal, or this cast throws
        // ClassCastException.
        this.licenseConfig = (LicenseConfigInternal) licensingManager.getConfig();
    }

    @Override
    public void refreshLicense() {
        LOGGER.fine("Inside refreshLicense");
        if (!isLockable) {
            licensingManager.refreshLicense();
        } else if (!licensingManager.executeLocked(() ->
                licensingManager.refreshLicense(), WAIT_LOCK_TIMEOUT_IN_SEC)){
            // The refresh lock could not be acquired; report the refresh as unsuccessful
            licenseRefreshCompleted(false);
        }
    }

    @Override
    public long getRefreshPeriod() {
        // Fallback of 540 seconds, used when the manager throws, so the audit can always compute
        // its next refresh time.
        long refreshPeriod = 540L;
        try {
             refreshPeriod = licensingManager.getRefreshPeriod();
        } catch (RuntimeException e) {
            LOGGER.logException(e, "Failed to get the refresh period, using default", e);
        }
        return refreshPeriod;
    }

    @Override
    public void licenseRefreshCompleted() {
            storeLicenseInfo();
    }

    /**
     * A failure to store the status is only logged, and the server node counts are stored anyway.
     */
    protected void storeLicenseInfo() {
        LOGGER.fine("Persisting license data..."); 
        LicenseStatus licenseStatus = licensingManager.getStatus();
        LicenseStatusInfo status = getLicenseStatus(licenseStatus);
        try {
            configStore.setLicenseStatus(status);
        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to store license configuration: ", e);
        }
        
        storeLicenseInfoForServerNodeFeature(licenseStatus);
    }

    /**
     * Gets the total and the remaining server node licenses from the licensing manager
     * and stores them in the configuration store.
     *
     * @param licenseStatus the status of the last license refresh
     */
    private void storeLicenseInfoForServerNodeFeature(LicenseStatus licenseStatus) {

        // Both counts stay 0 on a connection error or when the server node feature attribute is
        // unset, so "0" and "0" overwrite any earlier stored values.
        int remainingLicenses = 0;
        int totalLicenses = 0;
        // Only a status whose single error is a CONNECTION error skips the lookups; CONNECTION
        // together with another error still queries the counts.
        if (!hasLicenseConnectionError(licenseStatus)) {
            if ((licenseConfig.getAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE)) != null) {
                remainingLicenses = getAvailableServerNodeFeatureLicenses();
                totalLicenses = getTotalServerNodeFeatureLicenses();
                LOGGER.logBuilderFine("Total server node licenses: ", totalLicenses, ". Remaining server node licenses: ",
                        remainingLicenses);
            }
        } else {
            LOGGER.fine("Connection error during license refresh. Will skip retrieving server node availability");
        }

        try {
            configStore.setLicenseTotalForServerNodeFeature(String.valueOf(totalLicenses));
            configStore.setLicenseAvailabilityForServerNodeFeature(String.valueOf(remainingLicenses));

        } catch (CommonDataStoreException e) {
            LOGGER.logException(e, "Unable to store license configuration for server node license feature: ", e);
        }
    }

    private LicenseStatusInfo getLicenseStatus(LicenseStatus licenseStatus) {
        String expirationDate = getExpirationDate();
        LicenseStatusInfo status;
        // Only the first error is recorded; with errors [A, B] the stored status carries A's
        // category, code, feature name and licensed value.
        if (licenseStatus.getErrors().isEmpty()) {
            status = new LicenseStatusInfo(
                    licenseStatus.getMode().toString(),
                    expirationDate);        
        
        } else {
            LicenseError error = licenseStatus.getErrors().get(0);
            status = new LicenseStatusInfo(
                    licenseStatus.getMode().toString(),
                    expirationDate,
                    error.getCategory().toString(),
                    error.getCode().toString(),
                    error.getFeatureName(),
                    error.getFeatureLicensedValue());
        }
        return status;
    }

    private String getExpirationDate() {
        String expirationDate = "";

        // The base license feature is looked up by the BASE_LICENSE_NAME attribute; when it is not
        // among the license features the date stays an empty string.
        FeatureData feature =
                licensingManager.getLicenseData().getFeatures()
                        .get(licenseConfig.getAttributeValue(LicensingConstants.BASE_LICENSE_NAME));
        if (feature != null) {
            expirationDate = feature.getExpirationDate();
        }
        return expirationDate;
    }
    private int getTotalServerNodeFeatureLicenses() {

        int availableLicenses = 0;

        try {
            // Callers check that the attribute is set first, so String.valueOf receives the
            // feature name rather than null; a lookup failure is logged and yields 0.
            availableLicenses = licensingManager.getTotalLicenses(String.valueOf(licenseConfig.getAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE)));
        } catch (LicensingManagerException e) {
            LOGGER.error("Unable to get available feature licenses for " + licenseConfig.getAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE), e);
        }

        return availableLicenses;
    }
    private int getAvailableServerNodeFeatureLicenses() {

        int remainingLicenses = 0;

        try {
            // Same lookup as the total, but for remaining licenses; it also falls back to 0 when
            // the manager throws.
            remainingLicenses = licensingManager.getAvailableLicenseCount(String.valueOf(licenseConfig.getAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE)));
        } catch (LicensingManagerException e) {
            LOGGER.error("Unable to get available feature licenses for " + licenseConfig.getAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE), e);
        }

        return remainingLicenses;
    }

    /**
     * A null error list counts as no connection error; final keeps subclasses from changing this
     * test.
     */
    protected final boolean hasLicenseConnectionError(LicenseStatus status) {
        List<LicenseError> errors = status.getErrors();
        return (errors != null
                && errors.size() == 1 && errors.get(0).getCategory() == LicenseErrorCategory.CONNECTION);
    }    
}
