/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView user views and search).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DelegatedUserType {

    protected String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }
}
