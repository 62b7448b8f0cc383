/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers (the organization lookup of the CAS iView authenticator): no memberId asks for every organization.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetOrganizationRequestElement {

    protected String memberId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }
}
