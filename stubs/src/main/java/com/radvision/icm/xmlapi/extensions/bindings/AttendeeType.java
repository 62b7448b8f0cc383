/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Several properties here (description, locationId, memberId, registerGKId, telepresence,
 * terminalEmail, terminalEmailAddress, videoProfile, addressBookEnabled) have only a setter in
 * this stub. JAXB bindings generated from a schema give every property both a getter and a setter,
 * so in this stub these values can be set but not read back.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttendeeType {

    protected Boolean addressBookEnabled;
    protected String areaCode;
    protected String countryCode;
    protected String description;
    protected boolean dialIn;
    protected String email;
    protected String firstName;
    protected Boolean host;
    protected String lastName;
    protected String locationId;
    protected Integer maxBandwidth;
    protected Integer maxISDNBandwidth;
    protected String memberId;
    protected boolean needOnMaster;
    protected Boolean organizer;
    protected Boolean panelist;
    protected ProtocolType protocol;
    protected String registerGKId;
    protected Boolean restrictedMode;
    protected String telephoneNumber;
    protected TelepresenceType telepresence;
    protected String terminalEmail;
    protected String terminalEmailAddress;
    protected String terminalId;
    protected String terminalName;
    protected String terminalNumber;
    protected boolean threeG;
    protected String userId;
    protected VideoProfileType videoProfile;
    protected boolean voiceOnly;

    public void setAddressBookEnabled(Boolean value) {
        this.addressBookEnabled = value;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String value) {
        this.areaCode = value;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String value) {
        this.countryCode = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isDialIn() {
        return dialIn;
    }

    public void setDialIn(boolean value) {
        this.dialIn = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        this.firstName = value;
    }

    public Boolean isHost() {
        return host;
    }

    public void setHost(Boolean value) {
        this.host = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        this.lastName = value;
    }

    public void setLocationId(String value) {
        this.locationId = value;
    }

    public Integer getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(Integer value) {
        this.maxBandwidth = value;
    }

    public Integer getMaxISDNBandwidth() {
        return maxISDNBandwidth;
    }

    public void setMaxISDNBandwidth(Integer value) {
        this.maxISDNBandwidth = value;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public boolean isNeedOnMaster() {
        return needOnMaster;
    }

    public void setNeedOnMaster(boolean value) {
        this.needOnMaster = value;
    }

    public Boolean isOrganizer() {
        return organizer;
    }

    public void setOrganizer(Boolean value) {
        this.organizer = value;
    }

    public Boolean isPanelist() {
        return panelist;
    }

    public void setPanelist(Boolean value) {
        this.panelist = value;
    }

    public ProtocolType getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolType value) {
        this.protocol = value;
    }

    public void setRegisterGKId(String value) {
        this.registerGKId = value;
    }

    public Boolean isRestrictedMode() {
        return restrictedMode;
    }

    public void setRestrictedMode(Boolean value) {
        this.restrictedMode = value;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String value) {
        this.telephoneNumber = value;
    }

    public void setTelepresence(TelepresenceType value) {
        this.telepresence = value;
    }

    public void setTerminalEmail(String value) {
        this.terminalEmail = value;
    }

    public void setTerminalEmailAddress(String value) {
        this.terminalEmailAddress = value;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String value) {
        this.terminalId = value;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setTerminalName(String value) {
        this.terminalName = value;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public void setTerminalNumber(String value) {
        this.terminalNumber = value;
    }

    public boolean isThreeG() {
        return threeG;
    }

    public void setThreeG(boolean value) {
        this.threeG = value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public void setVideoProfile(VideoProfileType value) {
        this.videoProfile = value;
    }

    public boolean isVoiceOnly() {
        return voiceOnly;
    }

    public void setVoiceOnly(boolean value) {
        this.voiceOnly = value;
    }

}
