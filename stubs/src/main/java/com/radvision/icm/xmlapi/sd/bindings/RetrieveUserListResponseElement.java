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
public class RetrieveUserListResponseElement {

    protected String requestID;
    protected OperationResultType returnValue;
    protected String failureReason;
    protected boolean lastResponseBlock;
    protected long snapshotTimestamp;
    protected List<UserType> users;
    protected List<String> deletedUserIDs;

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String value) {
        this.requestID = value;
    }

    public OperationResultType getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(OperationResultType value) {
        this.returnValue = value;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String value) {
        this.failureReason = value;
    }

    public boolean isLastResponseBlock() {
        return lastResponseBlock;
    }

    public void setLastResponseBlock(boolean value) {
        this.lastResponseBlock = value;
    }

    public long getSnapshotTimestamp() {
        return snapshotTimestamp;
    }

    public void setSnapshotTimestamp(long value) {
        this.snapshotTimestamp = value;
    }

    /** The live list (as JAXB bindings give it). */
    public List<UserType> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }
        return users;
    }

    /** The live list (as JAXB bindings give it). */
    public List<String> getDeletedUserIDs() {
        if (deletedUserIDs == null) {
            deletedUserIDs = new ArrayList<>();
        }
        return deletedUserIDs;
    }
}
