/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Field-access JAXB bean describing one terminal: id, name, description, protocol and its dialing
 * numbers and codes; every field is a plain reference that reads null until set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TerminalType {

    protected String terminalId;
    protected String terminalName;
    protected String description;
    protected ProtocolType protocol;
    protected String terminalNumber;
    protected String telephoneNumber;
    protected String areaCode;
    protected String countryCode;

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

    public ProtocolType getProtocol() {
        return protocol;
    }

    public void setProtocol(ProtocolType value) {
        this.protocol = value;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public void setTerminalNumber(String value) {
        this.terminalNumber = value;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String value) {
        this.telephoneNumber = value;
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
}
