/*
 * Declares what the licensing presenter needs from its view. The presenter hands the view itself
 * and calls an init step, then pushes in the WebLM address, the license mode with its grace
 * expiry, the error category and code, and the feature rows. It reads the address back from the
 * view.
 */
package com.jaltatia.cas.oamp.client.licensing;

import com.jaltatia.cas.ac.common.SharedConstants;
import com.jaltatia.cas.ac.common.dto.FeatureDto;

import java.util.List;

public interface LicensingMainDisplay {


    void initView();

    void setWeblmAddress(String weblmServerUrl);

    void setPresenter(LicensingMainPresenter licensingMainPresenter);

    void setLicenseMode(SharedConstants.LicenseServerMode licenseServerFullStatus, long gracePeriodExpiry);

    void setLicenseErrorCategory(SharedConstants.LicenseServerErrorCategory errTypeDrillDown);

    void setLicenseErrorCode(SharedConstants.LicenseServerErrorCode errCode);

    String getWeblmAddress();

    void setFeatureStatusData(List<FeatureDto> featureList);
}
