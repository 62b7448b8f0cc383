/*
 * View contract for the certificate management page: the presenter reads and writes the Smgr
 * address and port, the enrollment password and the front-end address, collects the settings as
 * one DTO and reports validation errors, while node selection comes from the extended
 * ClusterBasedDisplay.
 */
package com.jaltatia.cas.oamp.client.cert.management;

import com.jaltatia.cas.oamp.common.dto.CertManagementDto;

// Suppresses the sonar check for interfaces with too many methods.
@SuppressWarnings("squid:S1448")
public interface CertManagementDisplay extends ClusterBasedDisplay {

    void initView();

    void setPresenter(CertManagementPresenter presenter);

    CertManagementDto getCertManagementSettings();

    void reportError(String errorMessage);

    String getSmgrAddress();
    void setSmgrAddress(String smgrAddress);

    String getSmgrPort();
    void setSmgrPort(String smgrPort);

    String getEnrollmentPassword();
    void setEnrollmentPassword(String password);

    String getFrontEndAddress();
    void setFrontEndAddress(String frontEndAddress);

    void resetSANPanel();
}
