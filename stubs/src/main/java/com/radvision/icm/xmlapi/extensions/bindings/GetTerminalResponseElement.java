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
public class GetTerminalResponseElement {

    protected int count;
    protected List<TerminalType> terminals;

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<TerminalType> getTerminals() {
        if (terminals == null) {
            terminals = new ArrayList<>();
        }
        return terminals;
    }
}
