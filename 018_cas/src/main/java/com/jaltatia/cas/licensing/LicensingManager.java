/*
 * Contract between licence users and the licence server client. A caller registers handlers,
 * triggers refreshLicense, and then reads the status, licence data and counts that the refresh
 * left behind. executeLocked lets other code run under the same lock that a refresh holds.
 */
package com.jaltatia.cas.licensing;

import com.jaltatia.cas.licensing.data.LicenseData;
import com.jaltatia.cas.licensing.util.LicensingManagerException;

/**
 * Acquires the product's licences from the licence server and keeps the resulting status.
 */
public interface LicensingManager {

    /**
     * Handlers are called after every refresh, in registration order.
     */
    void register(LicenseRefreshCallBackHandler handler);

    LicenseConfigInternal getConfig();

    /** Asks the licence server for the licences of the used features. */
    void refreshLicense();

    /**
     * Runs the task while holding the manager's lock, waiting at most the given seconds for it.
     *
     * @return false if the lock was not obtained and the task did not run
     */
    boolean executeLocked(Runnable task, int timeoutSeconds);

    /** Seconds until the next refresh is due. */
    long getRefreshPeriod();

    /**
     * Before the first refresh the mode is Unknown and there are no errors.
     */
    LicenseStatus getStatus();

    /**
     * Features granted by the last refresh that got an answer from the server.
     */
    LicenseData getLicenseData();

    /** Licensed count of a counted feature. */
    int getTotalLicenses(String featureName) throws LicensingManagerException;

    /** Licensed count of a counted feature minus this product's use of it. */
    int getAvailableLicenseCount(String featureName) throws LicensingManagerException;
}
