/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class TerminationType {

    protected String terminationTime;
    protected TerminationPolicy terminationPolicy;

    public String getTerminationTime() {
        return terminationTime;
    }

    public void setTerminationTime(String value) {
        this.terminationTime = value;
    }

    public TerminationPolicy getTerminationPolicy() {
        return terminationPolicy;
    }

    public void setTerminationPolicy(TerminationPolicy value) {
        this.terminationPolicy = value;
    }
}
