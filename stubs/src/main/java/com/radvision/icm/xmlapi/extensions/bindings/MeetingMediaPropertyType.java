/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class MeetingMediaPropertyType {

    protected boolean active;
    protected boolean audioOnly;
    protected boolean p2P;
    protected boolean switching;
    protected boolean multStreamSwitchVideo;
    protected boolean sd;
    protected boolean hd;
    protected boolean fullHD;
    protected boolean builtIn;
    protected int bandwidth;
    protected List<LayoutTypeInfo> layouts;

    public boolean isActive() {
        return active;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public boolean isP2P() {
        return p2P;
    }

    public boolean isSwitching() {
        return switching;
    }

    public boolean isMultStreamSwitchVideo() {
        return multStreamSwitchVideo;
    }

    public boolean isSD() {
        return sd;
    }

    public boolean isHD() {
        return hd;
    }

    public boolean isFullHD() {
        return fullHD;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    /** The live list of the service's video layouts (never null). */
    public List<LayoutTypeInfo> getLayouts() {
        if (layouts == null) {
            layouts = new ArrayList<LayoutTypeInfo>();
        }
        return layouts;
    }
}
