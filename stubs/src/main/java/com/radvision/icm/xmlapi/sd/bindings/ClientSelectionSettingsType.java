/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ClientSelectionSettingsType {

    protected int settingsCheckInterval;
    protected int appcastFeedsCheckIntervalDays;
    protected boolean unifiedPortalUseUnifiedLogin;
    protected String supportEmailAddress;
    protected String bfcpUdpPortRange;
    protected boolean bfcpTransport;
    protected String rtpPortRange;
    protected int dscpAud;
    protected int dscpVid;
    protected TenantLevelSettingsType tenantLevelSettings;

    public int getSettingsCheckInterval() {
        return settingsCheckInterval;
    }

    public void setSettingsCheckInterval(int value) {
        this.settingsCheckInterval = value;
    }

    public int getAppcastFeedsCheckIntervalDays() {
        return appcastFeedsCheckIntervalDays;
    }

    public void setAppcastFeedsCheckIntervalDays(int value) {
        this.appcastFeedsCheckIntervalDays = value;
    }

    public boolean isUnifiedPortalUseUnifiedLogin() {
        return unifiedPortalUseUnifiedLogin;
    }

    public void setUnifiedPortalUseUnifiedLogin(boolean value) {
        this.unifiedPortalUseUnifiedLogin = value;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    public void setSupportEmailAddress(String value) {
        this.supportEmailAddress = value;
    }

    public String getBfcpUdpPortRange() {
        return bfcpUdpPortRange;
    }

    public void setBfcpUdpPortRange(String value) {
        this.bfcpUdpPortRange = value;
    }

    public boolean isBfcpTransport() {
        return bfcpTransport;
    }

    public void setBfcpTransport(boolean value) {
        this.bfcpTransport = value;
    }

    public String getRtpPortRange() {
        return rtpPortRange;
    }

    public void setRtpPortRange(String value) {
        this.rtpPortRange = value;
    }

    public int getDscpAud() {
        return dscpAud;
    }

    public void setDscpAud(int value) {
        this.dscpAud = value;
    }

    public int getDscpVid() {
        return dscpVid;
    }

    public void setDscpVid(int value) {
        this.dscpVid = value;
    }

    public TenantLevelSettingsType getTenantLevelSettings() {
        return tenantLevelSettings;
    }

    public void setTenantLevelSettings(TenantLevelSettingsType value) {
        this.tenantLevelSettings = value;
    }

    public boolean isSetBfcpUdpPortRange() {
        return bfcpUdpPortRange != null;
    }
}
