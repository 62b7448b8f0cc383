/*
 * STAND-IN for a binding of the iView (video conferencing management) XML API extensions schema,
 * a vendor library no registry serves. Written from its callers (the ACS iView XML view types).
 */
package com.radvision.icm.xmlapi.extensions.bindings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.datatype.Duration;

@XmlAccessorType(XmlAccessType.FIELD)
public class AdvancedPropertiesType {

    protected Boolean enableMCUCascading;
    protected Boolean allowDynamicGrow;
    protected Duration durationAfterLeft;
    protected Duration alertDurationBeforeTermination;
    protected TerminationConditionType terminationCondition;
    protected Integer maxParticipants;

    public Boolean isEnableMCUCascading() {
        return enableMCUCascading;
    }

    public void setEnableMCUCascading(Boolean value) {
        this.enableMCUCascading = value;
    }

    public Boolean isAllowDynamicGrow() {
        return allowDynamicGrow;
    }

    public void setAllowDynamicGrow(Boolean value) {
        this.allowDynamicGrow = value;
    }

    public Duration getDurationAfterLeft() {
        return durationAfterLeft;
    }

    public void setDurationAfterLeft(Duration value) {
        this.durationAfterLeft = value;
    }

    public Duration getAlertDurationBeforeTermination() {
        return alertDurationBeforeTermination;
    }

    public void setAlertDurationBeforeTermination(Duration value) {
        this.alertDurationBeforeTermination = value;
    }

    public TerminationConditionType getTerminationCondition() {
        return terminationCondition;
    }

    public void setTerminationCondition(TerminationConditionType value) {
        this.terminationCondition = value;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    public void setMaxParticipants(Integer value) {
        this.maxParticipants = value;
    }
}
