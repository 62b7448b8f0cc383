/*
 * Adds a refresh trigger and a refresh-period lookup to the license refresh callback.
 */
package com.jaltatia.cas.license;

import com.jaltatia.cas.licensing.LicenseRefreshCallBackHandler;

public interface LicenseAuditCallbackHandler extends LicenseRefreshCallBackHandler {
    
    void refreshLicense();
    
    long getRefreshPeriod();

}
