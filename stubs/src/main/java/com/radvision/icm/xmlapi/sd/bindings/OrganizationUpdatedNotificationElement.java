/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
public class OrganizationUpdatedNotificationElement {

    protected String organization;
    protected Long snapshotTimestamp;
    protected List<String> deletedOrganizationIDs;

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }

    public Long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public void setSnapshotTimestamp(Long value) {
        this.snapshotTimestamp = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<String> getDeletedOrganizationIDs() {
        if (deletedOrganizationIDs == null) {
            deletedOrganizationIDs = new ArrayList<>();
        }
        return deletedOrganizationIDs;
    }
}
