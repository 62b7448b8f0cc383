/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ReservedPortsType {

    protected Integer regular;
    protected Integer sd;
    protected Integer hd;
    protected Integer fullHD;
    protected Integer audioOnlyWC;

    public Integer getRegular() {
        return regular;
    }

    public void setRegular(Integer value) {
        this.regular = value;
    }

    public Integer getSD() {
        return sd;
    }

    public void setSD(Integer value) {
        this.sd = value;
    }

    public Integer getHD() {
        return hd;
    }

    public void setHD(Integer value) {
        this.hd = value;
    }

    public Integer getFullHD() {
        return fullHD;
    }

    public void setFullHD(Integer value) {
        this.fullHD = value;
    }

    public Integer getAudioOnlyWC() {
        return audioOnlyWC;
    }

    public void setAudioOnlyWC(Integer value) {
        this.audioOnlyWC = value;
    }
}
