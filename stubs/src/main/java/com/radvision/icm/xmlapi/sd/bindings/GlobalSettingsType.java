/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GlobalSettingsType {

    protected TerminationType termination;
    protected boolean showEndTimeReplaceDuration;
    protected String conferenceFactoryURI;
    protected String defaultSIPDomain;
    protected FrontEndConnectionForClientType frontEndConnectionForClient;

    public TerminationType getTermination() {
        return termination;
    }

    public void setTermination(TerminationType value) {
        this.termination = value;
    }

    public boolean isShowEndTimeReplaceDuration() {
        return showEndTimeReplaceDuration;
    }

    public void setShowEndTimeReplaceDuration(boolean value) {
        this.showEndTimeReplaceDuration = value;
    }

    public String getConferenceFactoryURI() {
        return conferenceFactoryURI;
    }

    public void setConferenceFactoryURI(String value) {
        this.conferenceFactoryURI = value;
    }

    public String getDefaultSIPDomain() {
        return defaultSIPDomain;
    }

    public void setDefaultSIPDomain(String value) {
        this.defaultSIPDomain = value;
    }

    public FrontEndConnectionForClientType getFrontEndConnectionForClient() {
        return frontEndConnectionForClient;
    }

    public void setFrontEndConnectionForClient(FrontEndConnectionForClientType value) {
        this.frontEndConnectionForClient = value;
    }
}
