package com.jaltatia.acs.services.xml.bindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for recordingStatusType.
 * 
 */
@XmlType(name = "recordingStatusType")
@XmlEnum
public enum RecordingStatusXmlType {

  /**
   * Recording feature isn't available
   */
  NOT_ALLOWED,

  /**
   * Recording feature is available but doesn't start
   */
  ENABLED,

  /**
   * Recording feature is available and starts automatically
   */
  ENABLED_WITH_AUTOSTART,

  /**
   * Recording feature has been stopped
   */
  DISABLED

}
