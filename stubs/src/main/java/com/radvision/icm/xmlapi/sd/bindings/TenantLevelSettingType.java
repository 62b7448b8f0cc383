/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class TenantLevelSettingType {

    protected String memberId;
    protected boolean useMicrosoftExchangeWebServicesEWS;
    protected boolean useUnifiedLogin;
    protected String exchangeServerAddress;
    protected String exchangeServerDomain;
    protected String outlookAddonHostUri;
    protected Integer videoMaxBandwidthAnyNetwork;
    protected Integer videoMaxBandwidthCellularData;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public boolean isUseMicrosoftExchangeWebServicesEWS() {
        return useMicrosoftExchangeWebServicesEWS;
    }

    public void setUseMicrosoftExchangeWebServicesEWS(boolean value) {
        this.useMicrosoftExchangeWebServicesEWS = value;
    }

    public boolean isUseUnifiedLogin() {
        return useUnifiedLogin;
    }

    public void setUseUnifiedLogin(boolean value) {
        this.useUnifiedLogin = value;
    }

    public String getExchangeServerAddress() {
        return exchangeServerAddress;
    }

    public void setExchangeServerAddress(String value) {
        this.exchangeServerAddress = value;
    }

    public String getExchangeServerDomain() {
        return exchangeServerDomain;
    }

    public void setExchangeServerDomain(String value) {
        this.exchangeServerDomain = value;
    }

    public String getOutlookAddonHostUri() {
        return outlookAddonHostUri;
    }

    public void setOutlookAddonHostUri(String value) {
        this.outlookAddonHostUri = value;
    }

    public Integer getVideoMaxBandwidthAnyNetwork() {
        return videoMaxBandwidthAnyNetwork;
    }

    public void setVideoMaxBandwidthAnyNetwork(Integer value) {
        this.videoMaxBandwidthAnyNetwork = value;
    }

    public Integer getVideoMaxBandwidthCellularData() {
        return videoMaxBandwidthCellularData;
    }

    public void setVideoMaxBandwidthCellularData(Integer value) {
        this.videoMaxBandwidthCellularData = value;
    }
}
