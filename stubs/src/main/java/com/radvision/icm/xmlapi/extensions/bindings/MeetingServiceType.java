/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class MeetingServiceType {

    protected String serviceId;
    protected String name;
    protected String prefix;
    protected String description;
    protected MeetingMediaPropertyType mediaProperty;
    @XmlElement(name = "default")
    protected boolean _default;

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getDescription() {
        return description;
    }

    public MeetingMediaPropertyType getMediaProperty() {
        return mediaProperty;
    }

    public boolean isDefault() {
        return _default;
    }
}
