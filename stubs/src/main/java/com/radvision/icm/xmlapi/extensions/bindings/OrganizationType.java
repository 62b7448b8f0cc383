/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Field-access JAXB bean for an organization's member id, default voice prompt and invitation
 * languages, their option lists and dial-in locations; getters return stored fields, null until
 * set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OrganizationType {

    protected String memberId;
    protected String defaultVoicePromptLanguage;
    protected VoicePromptLanguageTypes voicePromptLanguages;
    protected String defaultInvitationLanguage;
    protected InvitationLanguageTypes invitationLanguages;
    protected DialInNumberLocationTypes dialInNumberLocations;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String value) {
        this.memberId = value;
    }

    public String getDefaultVoicePromptLanguage() {
        return defaultVoicePromptLanguage;
    }

    public void setDefaultVoicePromptLanguage(String value) {
        this.defaultVoicePromptLanguage = value;
    }

    public VoicePromptLanguageTypes getVoicePromptLanguages() {
        return voicePromptLanguages;
    }

    public void setVoicePromptLanguages(VoicePromptLanguageTypes value) {
        this.voicePromptLanguages = value;
    }

    public String getDefaultInvitationLanguage() {
        return defaultInvitationLanguage;
    }

    public void setDefaultInvitationLanguage(String value) {
        this.defaultInvitationLanguage = value;
    }

    public InvitationLanguageTypes getInvitationLanguages() {
        return invitationLanguages;
    }

    public void setInvitationLanguages(InvitationLanguageTypes value) {
        this.invitationLanguages = value;
    }

    public DialInNumberLocationTypes getDialInNumberLocations() {
        return dialInNumberLocations;
    }

    public void setDialInNumberLocations(DialInNumberLocationTypes value) {
        this.dialInNumberLocations = value;
    }
}
