/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Field-access JAXB bean of proposed virtual room settings (number, meeting ID prefix, minimum ID
 * length, default duration, dial mode, termination); its ints read 0 until set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PropositionalVirtualRoomType {

    protected String number;
    protected String virtualMeetingIDPrefix;
    protected int minimumMeetingIDLength;
    protected int defaultDuration;
    protected DefaultDialModeType defaultDialMode;
    protected TerminationType termination;

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public String getVirtualMeetingIDPrefix() {
        return virtualMeetingIDPrefix;
    }

    public void setVirtualMeetingIDPrefix(String value) {
        this.virtualMeetingIDPrefix = value;
    }

    public int getMinimumMeetingIDLength() {
        return minimumMeetingIDLength;
    }

    public void setMinimumMeetingIDLength(int value) {
        this.minimumMeetingIDLength = value;
    }

    public int getDefaultDuration() {
        return defaultDuration;
    }

    public void setDefaultDuration(int value) {
        this.defaultDuration = value;
    }

    public DefaultDialModeType getDefaultDialMode() {
        return defaultDialMode;
    }

    public void setDefaultDialMode(DefaultDialModeType value) {
        this.defaultDialMode = value;
    }

    public TerminationType getTermination() {
        return termination;
    }

    public void setTermination(TerminationType value) {
        this.termination = value;
    }
}
