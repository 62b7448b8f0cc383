package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for recordingPolicyType.
 * 
 */
@XmlType(name = "recordingPolicyType")
@XmlEnum
public enum RecordingPolicyXmlType {

  /**
   * Prohibit to start recording
   */
  DISABLED,

  /**
   * Permit to start recording (SD = Standard Definition)
   */
  ENABLED_SD,

  /**
   * Permit to start recording (Full = Full High definition)
   */
  ENABLED_FULL

}
