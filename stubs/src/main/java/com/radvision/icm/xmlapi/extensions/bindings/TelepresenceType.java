/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TelepresenceType {

    protected String tpId;
    protected String templateId;
    protected Boolean triple;
    protected Boolean crossVideo;
    @XmlElement(name = "Segment")
    protected List<TelepresenceType.Segment> segments;

    public void setTPId(String value) {
        this.tpId = value;
    }

    public void setTemplateId(String value) {
        this.templateId = value;
    }

    public void setTriple(Boolean value) {
        this.triple = value;
    }

    public void setCrossVideo(Boolean value) {
        this.crossVideo = value;
    }

    /** The live list of segments (never null). */
    public List<TelepresenceType.Segment> getSegments() {
        if (segments == null) {
            segments = new ArrayList<TelepresenceType.Segment>();
        }
        return segments;
    }

    /** One screen segment of a telepresence system: its number. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Segment {

        protected String number;

        public String getNumber() {
            return number;
        }

        public void setNumber(String value) {
            this.number = value;
        }
    }
}
