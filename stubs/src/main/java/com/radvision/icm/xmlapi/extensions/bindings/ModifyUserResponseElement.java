/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class ModifyUserResponseElement {

    protected String returnValue;

    public String getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(String value) {
        this.returnValue = value;
    }
}
