/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetTerminalRequestElement {

    protected String memberId;
    protected String nameOrNumber;
    protected java.math.BigInteger length;
    protected List<String> terminalIds;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public String getNameOrNumber() {
        return nameOrNumber;
    }

    public void setNameOrNumber(String value) {
        this.nameOrNumber = value;
    }

    public java.math.BigInteger getLength() {
        return length;
    }

    public void setLength(java.math.BigInteger value) {
        this.length = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<String> getTerminalIds() {
        if (terminalIds == null) {
            terminalIds = new ArrayList<>();
        }
        return terminalIds;
    }
}
