/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API schema (sd),
 * a vendor library no registry serves. Written from its callers.
 */
package com.radvision.icm.xmlapi.sd.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class RetrieveUserListRequestElement {

    protected long snapshotTimestamp;
    protected UserQueryType queryType;
    protected String organization;

    public long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public void setSnapshotTimestamp(long value) {
        this.snapshotTimestamp = value;
    }

    public UserQueryType getQueryType() {
        return queryType;
    }

    public void setQueryType(UserQueryType value) {
        this.queryType = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String value) {
        this.organization = value;
    }
}
