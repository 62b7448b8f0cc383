/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DialInNumberType {

    protected String dialInNumberLocation;

    public String getDialInNumberLocation() {
        return dialInNumberLocation;
    }

    public void setDialInNumberLocation(String value) {
        this.dialInNumberLocation = value;
    }
}
