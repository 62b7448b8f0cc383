/*
 * Bean for one handle, holding its type, subtype, value and whether it came from the default
 * communication profile. Jackson builds it through the no-argument constructor and setters,
 * skipping JSON properties it does not know. Other code can fill all four fields at once with the
 * second constructor.
 */
package com.jaltatia.cas.drs.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One communication handle of an SMGR user (e-mail, SIP, XMPP ...), as held in the replicated
 * handle JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMGRHandleData {

    private String handleType;
    private String handleSubType;
    private String value;
    private boolean fromDefaultCommProfile;

    /**
     * Jackson needs this constructor to create the object empty before filling it through the
     * setters.
     */
    public SMGRHandleData() {
    }

    public SMGRHandleData(String handleType, String handleSubType, String value, boolean fromDefaultCommProfile) {
        this.handleType = handleType;
        this.handleSubType = handleSubType;
        this.value = value;
        this.fromDefaultCommProfile = fromDefaultCommProfile;
    }

    public String getHandleType() { return handleType; }
    public void setHandleType(String handleType) { this.handleType = handleType; }
    public String getHandleSubType() { return handleSubType; }
    public void setHandleSubType(String handleSubType) { this.handleSubType = handleSubType; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public boolean isFromDefaultCommProfile() { return fromDefaultCommProfile; }
    public void setFromDefaultCommProfile(boolean b) { this.fromDefaultCommProfile = b; }

    @Override
    public String toString() {
        // Prints as type/subtype=value inside brackets; the default-profile flag is not shown.
        return "SMGRHandleData [" + handleType + "/" + handleSubType + "=" + value + "]";
    }
}
