/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (extensions),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetOrganizationResponseElement {

    protected List<OrganizationType> organizations;

    /** The live list (as JAXB bindings give it). */
    public List<OrganizationType> getOrganizations() {
        if (organizations == null) {
            organizations = new ArrayList<>();
        }
        return organizations;
    }
}
