/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class DialInNumberLocationType {

    protected String id;
    protected String displayName;

    public String getID() {
        return id;
    }

    public void setID(String value) {
        this.id = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }
}
