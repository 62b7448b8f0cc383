package com.jaltatia.acs.services.xml.bindings;

import com.radvision.icm.xmlapi.extensions.bindings.AdvancedPropertiesType;
import com.radvision.icm.xmlapi.extensions.bindings.TerminationConditionType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.Duration;

/**
 * <p>
 * Java class for advancedPropertiesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "advancedPropertiesType", propOrder = { "enableMCUCascading", "allowDynamicGrow", "durationAfterLeft",
    "alertDurationBeforeTermination", "terminationCondition", "maxParticipants" })
public class AdvancedPropertiesXmlType implements Serializable {

  // Serialized instances stay readable only while this value is unchanged.
  private static final long serialVersionUID = 1L;

  @XmlElement(name = "EnableMCUCascading")
  protected Boolean enableMCUCascading;

  @XmlElement(name = "AllowDynamicGrow")
  protected Boolean allowDynamicGrow;

  // These are xs:duration values, for example PT5M for five minutes.
  @XmlElement(name = "DurationAfterLeft")
  protected Duration durationAfterLeft;

  @XmlElement(name = "AlertDurationBeforeTermination")
  protected Duration alertDurationBeforeTermination;

  @XmlElement(name = "TerminationCondition")
  protected TerminationConditionXmlType terminationCondition;

  @XmlElement(name = "MaxParticipants")
  protected Integer maxParticipants;
  
  /**
   * Constructor for parser
   */
  public AdvancedPropertiesXmlType() {
    
  }
  
  /**
   * Creates an instance from the given advanced properties.
   * @param advancedProperties not null object
   */
  public AdvancedPropertiesXmlType(AdvancedPropertiesType advancedProperties) {
    // The argument must be non-null. Nullable values are copied as they are, so absent properties
    // stay null here.
    this.durationAfterLeft = advancedProperties.getDurationAfterLeft();
    this.enableMCUCascading = advancedProperties.isEnableMCUCascading();
    this.allowDynamicGrow = advancedProperties.isAllowDynamicGrow();
    this.alertDurationBeforeTermination = advancedProperties.getAlertDurationBeforeTermination();
    if (advancedProperties.getTerminationCondition() != null) {
      // Mapped by constant name, so this enum and TerminationConditionType must share constant
      // names. A name missing here makes valueOf throw IllegalArgumentException.
      this.terminationCondition = TerminationConditionXmlType.valueOf(advancedProperties.getTerminationCondition().name());
    }
    this.maxParticipants = advancedProperties.getMaxParticipants();
  }
  
  // Reverse of the constructor. The argument must be non-null.
  static public AdvancedPropertiesType toAdvancedPropertiesType(AdvancedPropertiesXmlType advancedProperties) {
    AdvancedPropertiesType advancedPropertiesType = new AdvancedPropertiesType();

    advancedPropertiesType.setDurationAfterLeft(advancedProperties.getDurationAfterLeft());
    if (advancedProperties.getTerminationCondition() != null) {
      // Same name-based mapping as the constructor; both enums must keep matching names.
      advancedPropertiesType.setTerminationCondition(TerminationConditionType.valueOf(advancedProperties.getTerminationCondition().name()));
    }
    // Copied even when null, as are both Durations.
    advancedPropertiesType.setMaxParticipants(advancedProperties.getMaxParticipants());
    
    advancedPropertiesType.setAlertDurationBeforeTermination(advancedProperties.getAlertDurationBeforeTermination());
    // The two flags are set only when present. Otherwise the new object's own initial values are
    // left in place.
    if (advancedProperties.isEnableMCUCascading() != null) {
      advancedPropertiesType.setEnableMCUCascading(advancedProperties.isEnableMCUCascading());
    }
    
    if (advancedProperties.isAllowDynamicGrow() != null) {
      advancedPropertiesType.setAllowDynamicGrow(advancedProperties.isAllowDynamicGrow());
    }

    return advancedPropertiesType;
  }

  /**
   * Gets the value of the enableMCUCascading property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isEnableMCUCascading() {
    return enableMCUCascading;
  }

  /**
   * Sets the value of the enableMCUCascading property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setEnableMCUCascading(Boolean value) {
    this.enableMCUCascading = value;
  }

  /**
   * Gets the value of the allowDynamicGrow property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isAllowDynamicGrow() {
    return allowDynamicGrow;
  }

  /**
   * Sets the value of the allowDynamicGrow property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   * 
   */
  public void setAllowDynamicGrow(Boolean value) {
    this.allowDynamicGrow = value;
  }

  /**
   * Gets the value of the durationAfterLeft property.
   * 
   * @return possible object is {@link Duration }
   * 
   */
  public Duration getDurationAfterLeft() {
    return durationAfterLeft;
  }

  /**
   * Sets the value of the durationAfterLeft property.
   * 
   * @param value
   *          allowed object is {@link Duration }
   * 
   */
  public void setDurationAfterLeft(Duration value) {
    this.durationAfterLeft = value;
  }

  /**
   * Gets the value of the alertDurationBeforeTermination property.
   * 
   * @return possible object is {@link Duration }
   * 
   */
  public Duration getAlertDurationBeforeTermination() {
    return alertDurationBeforeTermination;
  }

  /**
   * Sets the value of the alertDurationBeforeTermination property.
   * 
   * @param value
   *          allowed object is {@link Duration }
   * 
   */
  public void setAlertDurationBeforeTermination(Duration value) {
    this.alertDurationBeforeTermination = value;
  }

  /**
   * Gets the value of the terminationCondition property.
   * 
   * @return possible object is {@link TerminationConditionXmlType }
   * 
   */
  public TerminationConditionXmlType getTerminationCondition() {
    return terminationCondition;
  }

  /**
   * Sets the value of the terminationCondition property.
   * 
   * @param value
   *          allowed object is {@link TerminationConditionXmlType }
   * 
   */
  public void setTerminationCondition(TerminationConditionXmlType value) {
    this.terminationCondition = value;
  }

  /**
   * Gets the value of the maxParticipants property.
   * 
   * @return possible object is {@link Integer }
   * 
   */
  public Integer getMaxParticipants() {
    return maxParticipants;
  }

  /**
   * Sets the value of the maxParticipants property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   * 
   */
  public void setMaxParticipants(Integer value) {
    this.maxParticipants = value;
  }

  @Override
  public String toString() {
    return "AdvancedPropertiesXmlType [enableMCUCascading=" + enableMCUCascading + ", allowDynamicGrow=" + allowDynamicGrow + ", durationAfterLeft="
        + durationAfterLeft + ", alertDurationBeforeTermination=" + alertDurationBeforeTermination + ", terminationCondition=" + terminationCondition
        + ", maxParticipants=" + maxParticipants + "]";
  }
  
}
