/*
 * Carries one terminal's settings as a JAXB-bound bean that is written to and read from XML of the
 * type named terminalType. Every field is a wrapper or object reference, so null means the element
 * was absent, and callers must check before unboxing. JAXB reads and writes the fields directly,
 * while the getters and setters serve the Java side and store or return values unchanged.
 * ScheduledTerminalXmlType is registered alongside, so one binding context covers both types.
 */
package com.jaltatia.acs.services.xml.bindings;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access makes JAXB bind the protected fields themselves, so renaming a getter or setter has
 * no effect on the XML. Renaming a field listed in propOrder must be mirrored in that list.
 * propOrder fixes the order in which child elements are written: MemberId, then TerminalId, then
 * TerminalName, and so on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "terminalType", propOrder = {
    "memberId",
    "terminalId",
    "terminalName",
    "description",
    "protocol",
    "terminalNumber",
    "maxBandwidth",
    "terminalEmailAddress",
    "maxISDNBandwidth",
    "areaCode",
    "countryCode",
    "telephoneNumber",
    "threeG",
    "restrictedMode",
    "videoProfile",
    "voiceOnly",
    "registerGKId",
    "locationId",
    "telepresence",
    "addressBookEnabled"
})
@XmlSeeAlso({
    // Listing ScheduledTerminalXmlType adds it to any JAXB context built from this class, so it
    // need not be named separately when that context is created.
    ScheduledTerminalXmlType.class
})
public class TerminalXmlType implements Serializable {

	// A fixed serialization version keeps Java-serialized instances readable after compatible
	// field changes, as long as the value stays the same.
	private static final long serialVersionUID = 1L;
	
    // The element name is given explicitly because JAXB would otherwise use the field name,
    // writing memberId instead of MemberId. The same holds for every element below.
    @XmlElement(name = "MemberId")
    protected String memberId;
    
    @XmlElement(name = "TerminalId")
    protected String terminalId;
    
    @XmlElement(name = "TerminalName")
    protected String terminalName;
    
    @XmlElement(name = "Description")
    protected String description;
    
    @XmlElement(name = "Protocol")
    protected ProtocolXmlType protocol;
    
    @XmlElement(name = "TerminalNumber")
    protected String terminalNumber;
    
    // Bandwidth is boxed so that a missing MaxBandwidth element stays null rather than becoming
    // zero. MaxISDNBandwidth below follows the same rule.
    @XmlElement(name = "MaxBandwidth")
    protected Integer maxBandwidth;
    
    @XmlElement(name = "TerminalEmailAddress")
    protected String terminalEmailAddress;
    
    @XmlElement(name = "MaxISDNBandwidth")
    protected Integer maxISDNBandwidth;
    
    @XmlElement(name = "AreaCode")
    protected String areaCode;
    
    @XmlElement(name = "CountryCode")
    protected String countryCode;
    
    @XmlElement(name = "TelephoneNumber")
    protected String telephoneNumber;
    
    // The default applies only when the ThreeG element is present but empty; the unmarshaller then
    // fills in false. A missing element still leaves the field null. VoiceOnly below behaves the
    // same way, while RestrictedMode and AddressBookEnabled have no such default.
    @XmlElement(name = "ThreeG", defaultValue = "false")
    protected Boolean threeG;
    
    @XmlElement(name = "RestrictedMode")
    protected Boolean restrictedMode;
    
    @XmlElement(name = "VideoProfile")
    protected VideoProfileXmlType videoProfile;
    
    @XmlElement(name = "VoiceOnly", defaultValue = "false")
    protected Boolean voiceOnly;
    
    @XmlElement(name = "RegisterGKId")
    protected String registerGKId;
    
    @XmlElement(name = "LocationId")
    protected String locationId;
    
    @XmlElement(name = "Telepresence")
    protected TelepresenceXmlType telepresence;
    
    @XmlElement(name = "AddressBookEnabled")
    protected Boolean addressBookEnabled;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public ProtocolXmlType getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolXmlType value) {
        this.protocol = value;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public void setTerminalNumber(String value) {
        this.terminalNumber = value;
    }

    public Integer getMaxBandwidth() {
        return maxBandwidth;
    }

    public void setMaxBandwidth(Integer value) {
        this.maxBandwidth = value;
    }

    public String getTerminalEmailAddress() {
        return terminalEmailAddress;
    }

    public void setTerminalEmailAddress(String value) {
        this.terminalEmailAddress = value;
    }

    public Integer getMaxISDNBandwidth() {
        return maxISDNBandwidth;
    }

    public void setMaxISDNBandwidth(Integer value) {
        this.maxISDNBandwidth = value;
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

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String value) {
        this.telephoneNumber = value;
    }

    // Returns the boxed value as stored, so null means ThreeG was not supplied, and unboxing it
    // straight into a boolean would throw NullPointerException.
    public Boolean isThreeG() {
        return threeG;
    }

    public void setThreeG(Boolean value) {
        this.threeG = value;
    }

    public Boolean isRestrictedMode() {
        return restrictedMode;
    }

    public void setRestrictedMode(Boolean value) {
        this.restrictedMode = value;
    }

    public VideoProfileXmlType getVideoProfile() {
        return videoProfile;
    }

    public void setVideoProfile(VideoProfileXmlType value) {
        this.videoProfile = value;
    }

    public Boolean isVoiceOnly() {
        return voiceOnly;
    }

    public void setVoiceOnly(Boolean value) {
        this.voiceOnly = value;
    }

    public String getRegisterGKId() {
        return registerGKId;
    }

    public void setRegisterGKId(String value) {
        this.registerGKId = value;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String value) {
        this.locationId = value;
    }

    public TelepresenceXmlType getTelepresence() {
        return telepresence;
    }

    public void setTelepresence(TelepresenceXmlType value) {
        this.telepresence = value;
    }
    
    public Boolean isAddressBookEnabled() {
        return addressBookEnabled;
    }

    public void setAddressBookEnabled(Boolean value) {
        this.addressBookEnabled = value;
    }
}
