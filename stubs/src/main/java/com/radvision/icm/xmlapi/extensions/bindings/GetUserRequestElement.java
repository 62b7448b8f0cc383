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
public class GetUserRequestElement {

    protected String memberId;
    protected boolean detailed;
    protected List<String> userIds;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public boolean isDetailed() {
        return detailed;
    }

    public void setDetailed(boolean value) {
        this.detailed = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<String> getUserIds() {
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        return userIds;
    }
}
