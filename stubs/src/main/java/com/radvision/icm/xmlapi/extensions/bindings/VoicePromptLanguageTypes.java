/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class VoicePromptLanguageTypes {

    protected List<VoicePromptLanguageType> items;

    /** The live list (as JAXB bindings give it): add to it to fill. */
    public List<VoicePromptLanguageType> getVoicePromptLanguages() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}
