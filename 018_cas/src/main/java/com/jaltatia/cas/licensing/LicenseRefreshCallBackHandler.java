/*
 * Callback that LicensingManagerImpl calls on each registered handler after a refresh, outside its
 * lock.
 */
package com.jaltatia.cas.licensing;

/**
 * Told by the licensing manager when a licence refresh has ended.
 */
public interface LicenseRefreshCallBackHandler {

    /** A refresh ended; the manager's status and licence data are current. */
    void licenseRefreshCompleted();

    /**
     * A refresh ended or could not run; when it could not, the manager's status is the one of
     * the last refresh.
     */
    default void licenseRefreshCompleted(boolean refreshed) {
        // Implementations that only override the no-argument form receive both kinds of call the
        // same way.
        licenseRefreshCompleted();
    }
}
